<?php

namespace App\Support\Greeting;

class Greeter
{
    public function handle()
    {
    }
}

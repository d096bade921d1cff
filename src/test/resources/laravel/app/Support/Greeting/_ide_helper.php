<?php

namespace App\Support\Greeting {
    class Greeter {}
}

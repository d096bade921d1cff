<?php

namespace App\Http;

class Kernel
{
    protected $middlewareAliases = ['verified' => \Illuminate\Auth\Middleware\EnsureEmailIsVerified::class];
}

<?php

namespace Illuminate\Auth\Middleware;

class Authenticate
{
    public static function using($guard, ...$others) {}
}

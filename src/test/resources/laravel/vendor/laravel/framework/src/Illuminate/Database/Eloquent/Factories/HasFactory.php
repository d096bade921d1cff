<?php

namespace Illuminate\Database\Eloquent\Factories;

trait HasFactory
{
    public static function factory($count = null, $state = []): Factory {}
}

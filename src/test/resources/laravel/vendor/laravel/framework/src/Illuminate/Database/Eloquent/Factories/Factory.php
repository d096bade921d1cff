<?php

namespace Illuminate\Database\Eloquent\Factories;

abstract class Factory
{
    protected $model;

    abstract public function definition();

    public function state($state)
    {
    }
}

<?php

namespace Illuminate\Support;

abstract class ServiceProvider
{
    protected $app;

    public function register()
    {
    }

    protected function mergeConfigFrom($path, $key)
    {
    }

    protected function loadViewsFrom($path, $namespace)
    {
    }

    protected function publishes(array $paths, $groups = null)
    {
    }
}

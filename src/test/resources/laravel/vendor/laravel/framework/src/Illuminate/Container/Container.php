<?php

namespace Illuminate\Container;

use Illuminate\Contracts\Container\Container as ContainerContract;

class Container implements ContainerContract
{
    public function make($abstract, array $parameters = [])
    {
    }

    public function tag($abstracts, $tags)
    {
    }
}

<?php

namespace Illuminate\Contracts\Container;

interface Container
{
    public function make($abstract, array $parameters = []);

    public function tag($abstracts, $tags);
}

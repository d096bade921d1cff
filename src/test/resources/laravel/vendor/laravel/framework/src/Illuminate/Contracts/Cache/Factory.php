<?php

namespace Illuminate\Contracts\Cache;

interface Factory
{
    public function store($name = null);
}

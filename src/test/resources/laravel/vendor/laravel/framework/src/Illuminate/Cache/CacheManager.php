<?php

namespace Illuminate\Cache;

use Illuminate\Contracts\Cache\Factory as FactoryContract;

/**
 * @mixin \Illuminate\Cache\Repository
 */
class CacheManager implements FactoryContract
{
    public function store($name = null)
    {
    }
}

<?php

namespace App\Support;

use Illuminate\Contracts\Container\Container;
use Illuminate\Foundation\Application;
use Illuminate\Foundation\Vite;

class ContainerLookups
{
    public function lookups(Container $container, Application $app, Vite $vite): array
    {
        return [
            app('payments'),
            resolve('rep'),
            $container->make('pay'),
            $app->make('sub'),
            $vite->make('pay'),
            $container->tag(['payments'], 'billing'),
        ];
    }
}

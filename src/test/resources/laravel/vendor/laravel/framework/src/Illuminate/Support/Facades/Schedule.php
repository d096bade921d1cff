<?php

namespace Illuminate\Support\Facades;

/**
 * @method static \Illuminate\Console\Scheduling\Event command(string $command, array $parameters = [])
 * @method static \Illuminate\Console\Scheduling\CallbackEvent call(callable $callback, array $parameters = [])
 */
class Schedule extends Facade
{
}

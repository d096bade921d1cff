<?php

namespace App\Services;

use Illuminate\Auth\Middleware\Authenticate;
use Illuminate\Support\Facades\Cache;
use Illuminate\Support\Facades\Config;
use Illuminate\Support\Facades\DB;
use Illuminate\Support\Facades\Mail;
use Illuminate\Support\Facades\Storage;

class Reports
{
    public const DISK = 'reports';

    public function __construct(#[\Illuminate\Container\Attributes\Config('app.timezone')] private string $timezone)
    {
    }

    public function export(): array
    {
        Storage::build(['public', '']);
        DB::build(['mysql' => [], '' => []]);
        Mail::build(['']);
        Cache::build(['']);

        return [
            config('app.name'),
            Config::get('database.default'),
            Authenticate::using('web', ''),
            [env('APP_ENV') => ['level' => 'debug'], self::DISK . '.' . Reports::class => 1],
        ];
    }
}

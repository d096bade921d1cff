<?php

use Illuminate\Support\Facades\Schedule;

Schedule::command('inspire')->hourly();
Schedule::call(fn () => null)->daily();

function schedule($schedule)
{
    $schedule->command('backup:run');
}

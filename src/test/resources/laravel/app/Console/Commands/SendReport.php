<?php

namespace App\Console\Commands;

use Illuminate\Console\Command;

class SendReport extends Command
{
    protected $signature = 'report:send {user}';

    public function handle(): void
    {
        $this->call('about --json');
    }
}

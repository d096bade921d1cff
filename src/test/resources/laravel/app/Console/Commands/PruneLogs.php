<?php

namespace App\Console\Commands;

use Illuminate\Console\Command;

class PruneLogs extends Command
{
    protected $name = 'logs:prune';
}

<?php

namespace App\Support;

class Tasks
{
    public function priority(string $level): static
    {
        return $this;
    }

    public function schedule(): void
    {
        $this->priority('high');
    }

    protected $view = 'dashboard';
}

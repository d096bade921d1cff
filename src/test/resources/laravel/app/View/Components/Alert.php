<?php

namespace App\View\Components;

use Illuminate\View\Component;

class Alert extends Component
{
    public bool $dismissible = true;

    public function __construct(public string $type = 'info')
    {
    }

    public function icon(): string
    {
        return $this->type === 'error' ? 'x-circle' : 'bell';
    }

    public function render()
    {
        return view('components.alert');
    }
}

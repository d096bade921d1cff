<?php

namespace App\Livewire;

use Livewire\Attributes\Computed;
use Livewire\Component;

class Counter extends Component
{
    public int $count = 0;

    public array $form = ['step' => 1];

    #[Computed]
    public function total(): int
    {
        return $this->count * $this->form['step'];
    }

    public function increment(): void
    {
        $this->count++;
    }

    public function render()
    {
        return view('livewire.counter');
    }
}

<?php

namespace Tests\Feature;

use App\Livewire\Counter;
use Livewire\Livewire;

class CounterTest
{
    public function test_increments(): void
    {
        Livewire::test(Counter::class)->set('count', 1)->call('increment');
        Livewire::test('todo')->set('title', 'Milk');
        $this->assertDatabaseHas('users', ['email' => 'a@example.com']);
    }
}

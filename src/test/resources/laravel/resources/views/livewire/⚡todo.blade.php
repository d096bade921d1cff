<?php

use Livewire\Volt\Component;

new class extends Component {
    public string $title = '';
};
?>

<input wire:model="title">

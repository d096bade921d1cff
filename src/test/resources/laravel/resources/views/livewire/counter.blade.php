<div>
    <input wire:model="count">
    <button wire:click="increment">{{ $count }} of {{ $this->total }}</button>
</div>

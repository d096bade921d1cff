<div>
    <input wire:model="count">
    <button wire:click="increment">{{ $count }} of {{ $total }}</button>
</div>

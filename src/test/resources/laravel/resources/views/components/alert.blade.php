@props(['type' => 'info', 'message'])

<div {{ $attributes->merge(['class' => 'alert alert-'.$type]) }} wire:click="dismiss">
    <x-icon name="bell" />
    @if ($message)
        <p class="title">{{ $message }}</p>
    @endif
    {{ $slot }}
</div>

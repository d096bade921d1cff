@props(['variant' => 'outline', 'iconTrailing' => null])

<button {{ $attributes }}>{{ $slot }}</button>

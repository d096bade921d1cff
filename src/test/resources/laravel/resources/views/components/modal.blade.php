@props(['title', 'footer' => null])

<div class="modal">
    <h2>{{ $title }}</h2>
    {{ $slot }}
    <footer>{{ $footer }}</footer>
</div>

<div class="message">{{ $slot }}</div>

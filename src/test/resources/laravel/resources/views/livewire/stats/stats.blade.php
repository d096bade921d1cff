<div>{{ $visits }}</div>

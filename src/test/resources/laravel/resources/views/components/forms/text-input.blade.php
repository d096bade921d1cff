<label>{{ $label }} <input {{ $attributes }}></label>

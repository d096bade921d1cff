<div class="profile">
    <x-alert type="success">{{ $user->name }}</x-alert>
    <h2>{{ $tabs['general'] }}</h2>
    <x-alert />
</div>

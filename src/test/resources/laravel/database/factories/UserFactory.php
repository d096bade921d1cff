<?php

use App\Models\User;

$factory->define(User::class, function () {
    return ['name' => 'Ann', 'email' => 'ann@example.com'];
});

$factory->state(User::class, 'admin', ['email' => 'admin@example.com']);

$factory->state(User::class, 'banned', function () {
    return [];
});

<?php

namespace App\Support;

use App\Models\Post;
use Illuminate\Support\Facades\Gate;
use Illuminate\Support\Facades\Lang;

class Abilities
{
    public function check($user, Post $post): string
    {
        Gate::allows('edit-settings');
        Gate::any(['view']);
        Other::allows('other');
        $user->can('update', $post);

        return __('messages.welcome') . trans('messages.nested.deep') . Lang::get('Hello');
    }
}

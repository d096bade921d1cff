<?php

namespace App\Support;

use App\Models\Post;
use App\Models\User;
use Illuminate\Support\Facades\DB;
use Livewire\Attributes\Validate;

class Queries
{
    #[Validate('required|exists:users,id')]
    public $author;

    public function run()
    {
        User::query()->where('email')->with('posts.comments')->get();
        User::with('posts:id,title')->get();
        Post::whereDate('published_at')->scopes(['published']);
        DB::table('users');
        \Illuminate\Validation\Rule::exists('users', 'name');
        (new User())->makeVisible('password');
        User::query()->allowedFields(['name']);
    }
}

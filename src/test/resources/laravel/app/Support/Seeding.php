<?php

namespace App\Support;

use App\Models\Post;
use App\Models\User;

class Seeding
{
    public function run()
    {
        $user = factory(User::class)->states('admin')->create(['email' => 'a@example.com']);
        $posts = factory(Post::class, 3)->create();
        $named = factory(User::class, 'admin')->make();
        factory(Post::class)->createMany([['title' => 'One']]);
    }
}

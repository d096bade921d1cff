<?php

namespace Database\Seeders;

use App\Models\Post;
use Illuminate\Database\Seeder;

class DatabaseSeeder extends Seeder
{
    public function run(): void
    {
        Post::create(['id' => 1, 'user_id' => 1, 'title' => 'Hello']);
    }
}

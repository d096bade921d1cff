<?php

namespace Database\Seeders;

use App\Models\Post;
use Illuminate\Database\Eloquent\Factories\Sequence;
use Illuminate\Database\Seeder;

class DatabaseSeeder extends Seeder
{
    public function run(): void
    {
        Post::create(['id' => 1, 'user_id' => 1, 'title' => 'Hello']);
        Post::factory()->state(new Sequence(['title' => 'A'], ['author' => 'B']))->create();
        Post::factory()->forAuthor(['name' => 'Ann'])->create();
    }
}

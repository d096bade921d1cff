<?php

namespace Database\Factories;

use App\Models\Post;
use Illuminate\Database\Eloquent\Factories\Factory;

class PostFactory extends Factory
{
    protected $model = Post::class;

    public function definition(): array
    {
        return ['title' => 'Hello', 'content' => 'Text'];
    }

    public function published(): static
    {
        return $this->state(['published_at' => now()]);
    }
}

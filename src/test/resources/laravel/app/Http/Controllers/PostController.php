<?php

namespace App\Http\Controllers;

use App\Http\Requests\StorePostRequest;
use App\Models\Post;

class PostController extends Controller
{
    public function store(StorePostRequest $request)
    {
        $title = $request->input('title');

        return Post::create(['title' => $title, 'user_id' => request('author.name')]);
    }

    public function update(StorePostRequest $request, Post $post)
    {
        $post->fill($request->only(['tags']) + ['user_id' => $request->author]);
        $post->save();

        Post::unguarded(fn () => Post::create(['id' => $post->id]));
        Post::query()->where('id', $post->id)->update(['user_id' => 1]);
        Post::factory()->create(['user_id' => 1]);

        return $post;
    }
}

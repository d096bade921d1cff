<?php

namespace App\Support;

use App\Blog\Comment;
use App\Models\Post;
use App\Models\User;

class PackageQueries
{
    public function run()
    {
        User::joinRelationship('posts', ['posts' => function ($join) {
            $join->where('posts.title', 'Hello');
        }]);
        User::leftJoinRelationship('latestPost.author', ['author' => fn ($join) => $join]);
        User::orderByPowerJoins('posts.published_at');
        (new User())->hasManyDeepFromRelationsWithConstraints([new User(), 'likedPosts'], [new Post(), 'comments']);
        Comment::with('descendants')->get();
    }
}

<?php

namespace App\Blog;

use Illuminate\Database\Eloquent\Model;
use Staudenmeir\LaravelAdjacencyList\Eloquent\HasRecursiveRelationships;

#[\Illuminate\Database\Eloquent\Attributes\Hidden(['body'])]
class Comment extends Model
{
    use HasRecursiveRelationships;

    protected $table = 'blog_comments';

    public function commentable()
    {
        return $this->morphTo();
    }
}

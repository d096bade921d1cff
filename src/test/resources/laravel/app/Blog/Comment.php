<?php

namespace App\Blog;

use Illuminate\Database\Eloquent\Model;
use Staudenmeir\LaravelAdjacencyList\Eloquent\HasRecursiveRelationships;

class Comment extends Model
{
    use HasRecursiveRelationships;

    protected $table = 'blog_comments';

    public function commentable()
    {
        return $this->morphTo();
    }
}

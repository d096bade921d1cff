<?php

namespace App\Blog;

use Illuminate\Database\Eloquent\Model;

class Comment extends Model
{
    protected $table = 'blog_comments';

    public function commentable()
    {
        return $this->morphTo();
    }
}

<?php

namespace App\Blog;

use Illuminate\Database\Eloquent\Model;

class Comment extends Model
{
}

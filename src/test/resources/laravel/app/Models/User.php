<?php

namespace App\Models;

use App\Blog\Comment;
use Illuminate\Database\Eloquent\Model;
use Illuminate\Database\Eloquent\Relations\HasMany;

class User extends Model
{
    protected $fillable = ['name', 'email', 'password'];

    protected $hidden = ['password', 'remember_token'];

    protected $connection = 'mysql';

    public function posts(): HasMany
    {
        return $this->hasMany(Post::class);
    }

    public function latestPost()
    {
        return $this->hasOne(Post::class)->latestOfMany();
    }

    public function likedPosts()
    {
        return $this->belongsToMany('App\Models\Post', 'likes');
    }

    public function postComments()
    {
        return $this->hasManyThrough(Comment::class, Post::class);
    }

    public function firstComment()
    {
        return $this->hasOneThrough(Comment::class, Post::class);
    }

    public function watchedPosts()
    {
        return $this->morphedByMany(Post::class, 'watchable');
    }

    public function setNameAttribute($value)
    {
        $this->attributes['name'] = trim($value);
    }

    public function isAdmin(): bool
    {
        return $this->email === 'admin@example.com';
    }
}

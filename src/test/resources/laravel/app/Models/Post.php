<?php

namespace App\Models;

use App\Blog\Comment;
use App\Enums\PostStatus;
use Illuminate\Database\Eloquent\Attributes\Scope;
use Illuminate\Database\Eloquent\Builder;
use Illuminate\Database\Eloquent\Factories\HasFactory;
use Illuminate\Database\Eloquent\Model;

class Post extends Model
{
    use HasFactory;

    protected $fillable = ['title', 'slug', 'content'];

    protected $guarded = ['id'];

    protected $casts = ['published_at' => 'datetime'];

    protected $appends = ['excerpt'];

    protected function casts(): array
    {
        return ['meta' => 'array', 'status' => PostStatus::class];
    }

    public function author()
    {
        return $this->belongsTo(User::class, 'user_id');
    }

    public function comments()
    {
        return $this->morphMany(Comment::class, 'commentable');
    }

    public function pinnedComment()
    {
        return $this->morphOne(Comment::class, 'commentable');
    }

    public function watchers()
    {
        return $this->morphToMany(User::class, 'watchable');
    }

    public function scopePublished(Builder $query): void
    {
        $query->whereNotNull('published_at');
    }

    #[Scope]
    protected function draft(Builder $query): void
    {
        $query->whereNull('published_at');
    }

    public function getExcerptAttribute(): string
    {
        return substr($this->content, 0, 50);
    }
}

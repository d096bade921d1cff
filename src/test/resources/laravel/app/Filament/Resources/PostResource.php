<?php

namespace App\Filament\Resources;

use App\Models\Post;
use Filament\Forms\Components\Field;
use Filament\Resources\Resource;

class PostResource extends Resource
{
    protected static ?string $model = Post::class;

    public static function form($form)
    {
        return $form->schema([
            Field::make('title')->afterStateUpdated(fn ($get) => $get('author.email')),
            Field::make('user_id')->relationship('author', 'name'),
        ]);
    }

    public static function getGloballySearchableAttributes(): array
    {
        return ['slug', 'author'];
    }
}

<?php

namespace App\Http\Resources;

use Illuminate\Http\Request;
use Illuminate\Http\Resources\Json\JsonResource;

class PostResource extends JsonResource
{
    public function toArray(Request $request): array
    {
        return ['title' => $this->title, 'author' => $this->author, 'viewer' => $request->user()];
    }
}

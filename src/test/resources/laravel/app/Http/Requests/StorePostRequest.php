<?php

namespace App\Http\Requests;

use Illuminate\Foundation\Http\FormRequest;

class StorePostRequest extends FormRequest
{
    public function rules(): array
    {
        return [
            'title' => 'required|string|max:255',
            'author.name' => ['required', 'string'],
            'tags.*' => 'string',
        ];
    }

    public function messages(): array
    {
        return [
            'title.required' => 'A post needs a title.',
        ];
    }

    public function attributes(): array
    {
        return [
            'author.name' => 'author name',
        ];
    }
}

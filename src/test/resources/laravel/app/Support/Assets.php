<?php

namespace App\Support;

use Illuminate\Support\Facades\Vite;

class Assets
{
    public function styles(): string
    {
        return Vite::asset('resources/css/app.css');
    }

    public function script(): string
    {
        return Vite::content('res');
    }

    public function other(): string
    {
        return Foo::asset('res');
    }
}

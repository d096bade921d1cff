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

    public function slots(): array
    {
        return [
            vite_func('res', 'res'),
            Vite::asset(['res', 'res' => 'res']),
        ];
    }

    public function resolved(): string
    {
        $vite = new \Illuminate\Foundation\Vite();

        return $vite->asset('resolved') . env('APP_NAME') . env('MISSING', 'fallback');
    }
}

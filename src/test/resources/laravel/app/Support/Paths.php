<?php

namespace App\Support;

class Paths
{
    public function all(): array
    {
        return [
            mix('/'),
            mix('/css/app.css'),
            asset('css/'),
            public_path(''),
            base_path('public/c'),
            app_path('Support/'),
            module_path('B'),
            module_path('Blog', 'Config/'),
            module_path('Blog', 'Config/config.php'),
            lang_path('en/'),
            storage_path('nothing/here'),
        ];
    }
}

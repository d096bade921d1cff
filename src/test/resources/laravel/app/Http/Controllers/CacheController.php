<?php

namespace App\Http\Controllers;

use Illuminate\Support\Facades\Cache;

class CacheController extends Controller
{
    public function show(string $key)
    {
        return Cache::get('k');
    }
}

<?php

namespace App\Http\Controllers;

use Illuminate\Routing\Controller;
use Illuminate\Routing\Controllers\HasMiddleware;
use Illuminate\Routing\Controllers\Middleware;

class UserController extends Controller implements HasMiddleware
{
    public static function middleware(): array
    {
        return ['verified', new Middleware('role', only: ['show'])];
    }

    public function index()
    {
        return [
            route('users.show', ['post' => 1, 'u' => 2]),
            link_to_route('users.show', 'Open', ['u' => 2]),
            action('UserController@show'),
            to_route('admin.stats'),
            action([UserController::class, 'ind']),
        ];
    }

    public function show($user, $post = null)
    {
    }
}

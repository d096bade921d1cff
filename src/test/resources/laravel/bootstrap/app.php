<?php

use Illuminate\Foundation\Application;

return Application::configure(basePath: dirname(__DIR__))
    ->withMiddleware(fn ($middleware) => $middleware->alias(['role' => \App\Http\Middleware\EnsureRole::class]))
    ->create();

<?php

namespace App\Providers;

use App\Services\PaymentService;
use Illuminate\Support\Facades\RateLimiter;
use Illuminate\Support\Facades\Route;
use Illuminate\Support\ServiceProvider;

class AppServiceProvider extends ServiceProvider
{
    public function register(): void
    {
        $this->app->singleton('payments', fn ($app) => new PaymentService());
        app()->bind('reports', fn () => null);
    }

    public function boot(): void
    {
        RateLimiter::for('api', fn () => null);
        Route::resource('tags', 'UserController', ['only' => []]);
        Route::match(['get'], '/search', fn () => null);
        Route::auth(['verify' => true]);
    }
}

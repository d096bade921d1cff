<?php

use Illuminate\Support\Facades\Route;

Route::get('/', fn () => view('welcome'))->name('home');
Route::get('/posts', ['as' => 'posts.index', 'uses' => 'PostController@index']);

Route::group(['namespace' => 'Admin'], function () {
    Route::namespace('Reports')->group(function () {
        Route::view('/about', 'pages.about');
        Route::get('/legal', fn () => View::make('pages.legal'));
    });
});

Route::get('/users/{user}/posts/{post?}', [\App\Http\Controllers\UserController::class, 'show'])->name('users.show');
Route::prefix('admin')->name('admin.')->middleware('role')->group(function () {
    Route::resource('photos', \App\Http\Controllers\Admin\PhotoController::class)->only(['index', 'show']);
    Route::get('/stats', 'UserController@index')->name('stats');
});
Route::group(['prefix' => 'teams', 'as' => 'teams.'], base_path('routes/teams.php'));

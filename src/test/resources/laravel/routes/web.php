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

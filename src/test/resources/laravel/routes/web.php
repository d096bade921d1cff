<?php

use Illuminate\Support\Facades\Route;

Route::get('/', fn () => view('welcome'))->name('home');
Route::get('/posts', ['as' => 'posts.index', 'uses' => 'PostController@index']);

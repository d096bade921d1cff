<?php

use App\Http\Controllers\Admin\PhotoController;
use Illuminate\Support\Facades\Route;

Route::apiResource('photos.comments', PhotoController::class)->except('destroy')->names(['index' => 'comments.list']);
Route::singleton('profile', \App\Http\Controllers\UserController::class)->creatable();

<?php

use Illuminate\Support\Facades\Route;

Route::get('/{team}', fn () => null)->name('show');

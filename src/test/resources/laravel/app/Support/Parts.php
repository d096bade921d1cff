<?php

namespace App\Support;

use App\Models\Post;
use App\Models\User;
use Illuminate\Support\Facades\DB;
use Illuminate\Support\Facades\Route;
use Livewire\Attributes\Validate;

class Parts
{
    #[Validate('required|e')]
    public $name;

    public function run(Order $order)
    {
        data_get($order, 'address.');
        Post::with('comments.');
        User::orderByPowerJoins('posts.');
        data_get($order, 'address.city');
        Job::where('available_at');
        \Livewire\Volt\rules(['email' => 'exists|required', 'name' => ['required']]);
        Route::resource('photos', \App\Http\Controllers\Admin\PhotoController::class, ['names' => ['' => 'photos.list']]);
        Route::get('/a', fn () => 1)->middleware(['verified', '']);
    }
}

class Job extends \Illuminate\Database\Eloquent\Model
{
}

<?php

use App\Models\User;
use Illuminate\Database\Migrations\Migration;
use Illuminate\Database\Schema\Blueprint;
use Illuminate\Support\Facades\Schema;

return new class extends Migration
{
    public function up(): void
    {
        Schema::table('posts', function (Blueprint $table) {
            $table->foreignId('');
            $table->foreignUuid('');
            str;
        });
        User::query()->each(function (User $user) {
            $user->throughPosts()->hasComments();
            $user->through('posts')->has('comments');
        });
        $loose = function ($table) {
            str;
        };
    }
};

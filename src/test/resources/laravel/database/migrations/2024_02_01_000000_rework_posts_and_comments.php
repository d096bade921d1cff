<?php

use Illuminate\Database\Migrations\Migration;
use Illuminate\Database\Schema\Blueprint;
use Illuminate\Support\Facades\Schema;

return new class extends Migration
{
    public function up(): void
    {
        Schema::table('posts', function (Blueprint $table) {
            $table->string('slug')->after('title');
            $table->dropColumn(['published']);
            $table->renameColumn('body', 'content');
        });
        Schema::rename('comments', 'blog_comments');
        Schema::drop('post_drafts');
    }

    public function down(): void
    {
        Schema::rename('blog_comments', 'comments');
        Schema::table('posts', function (Blueprint $table) {
            $table->renameColumn('content', 'body');
            $table->boolean('published');
            $table->dropColumn('slug');
        });
    }
};

<?php

namespace App\Blog\Policies;

class CommentPolicy
{
    public function delete($user, $comment): bool
    {
        return false;
    }
}

<?php

namespace App\Http\Controllers;

use Illuminate\Http\Request;

class ProfileController
{
    public function show(Request $request)
    {
        return view('profile', [
            'user' => $request->user(),
            'tabs' => ['general' => 'General', 'security' => 'Security'],
        ]);
    }

    public function mail($message)
    {
        return $message->markdown('welcome');
    }
}

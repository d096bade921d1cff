<?php

namespace App\Http\Controllers\Admin;

use Illuminate\Routing\Controller;

class PhotoController extends Controller
{
    public function index()
    {
    }
}

<?php

namespace Illuminate\Foundation;

class Vite
{
    public function asset($asset, $buildDirectory = null)
    {
    }
}

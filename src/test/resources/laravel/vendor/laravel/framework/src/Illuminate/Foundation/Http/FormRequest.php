<?php

namespace Illuminate\Foundation\Http;

use Illuminate\Http\Request;

class FormRequest extends Request
{
}

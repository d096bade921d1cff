<?php

namespace Illuminate\Http\Resources\Json;

class JsonResource
{
    public $resource;
}

<?php

namespace Illuminate\Database\Eloquent;

abstract class Model
{
}

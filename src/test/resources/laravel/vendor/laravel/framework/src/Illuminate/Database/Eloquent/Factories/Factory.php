<?php

namespace Illuminate\Database\Eloquent\Factories;

abstract class Factory
{
}

<?php

namespace Illuminate\Database;

abstract class Seeder
{
}

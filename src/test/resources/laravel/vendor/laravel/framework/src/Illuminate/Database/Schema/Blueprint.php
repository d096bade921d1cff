<?php

namespace Illuminate\Database\Schema;

class Blueprint
{
    public function id($column = 'id') {}

    public function string($column, $length = null) {}

    public function text($column) {}

    public function foreignId($column) {}

    public function timestamps($precision = null) {}
}

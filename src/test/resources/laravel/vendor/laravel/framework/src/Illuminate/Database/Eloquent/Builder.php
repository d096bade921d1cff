<?php

namespace Illuminate\Database\Eloquent;

class Builder
{
    public function where($column, $operator = null, $value = null): static {}
}

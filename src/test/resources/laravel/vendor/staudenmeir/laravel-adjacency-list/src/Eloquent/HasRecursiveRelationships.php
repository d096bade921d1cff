<?php

namespace Staudenmeir\LaravelAdjacencyList\Eloquent;

trait HasRecursiveRelationships
{
    public function children()
    {
    }

    public function descendants()
    {
    }

    public function parent()
    {
    }
}

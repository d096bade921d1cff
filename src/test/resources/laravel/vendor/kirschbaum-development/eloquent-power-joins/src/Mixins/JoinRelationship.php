<?php

namespace Kirschbaum\PowerJoins\Mixins;

class JoinRelationship
{
    public function joinRelationship()
    {
    }

    public function orderByPowerJoins()
    {
    }
}

<?php

namespace Livewire\Attributes;

#[\Attribute]
class Computed
{
}

<?php

namespace Livewire\Volt;

abstract class Component extends \Livewire\Component
{
}

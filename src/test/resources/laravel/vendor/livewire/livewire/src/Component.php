<?php

namespace Livewire;

abstract class Component
{
}

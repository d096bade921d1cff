<?php

namespace Illuminate\View;

abstract class Component
{
}

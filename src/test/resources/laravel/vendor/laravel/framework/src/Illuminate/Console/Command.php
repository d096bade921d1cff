<?php

namespace Illuminate\Console;

class Command
{
}

<?php

namespace Filament\Forms\Components;

class Field
{
    public static function make(string $name): static
    {
    }

    public function relationship(string $name, ?string $titleAttribute = null): static
    {
    }
}

<?php

namespace Filament\Resources;

abstract class Resource
{
    protected static ?string $model = null;

    public static function getGloballySearchableAttributes(): array
    {
    }
}

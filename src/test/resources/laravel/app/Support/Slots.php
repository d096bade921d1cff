<?php

namespace App\Support;

class Slots
{
    public function calls(): void
    {
        rules(['k' => ['inner_key' => 1]]);
        rules(['k' => 'keyed_value', 'other' => 'other_value']);
        rules(['k' => ['keyed_list_value']]);
        rules([['row_value']], [['row_key' => 1]]);
        rules('first', 'second', validate: 'named');
        $joined = 'con' . 'cat';
    }

    public function messages(): array
    {
        return ['method_key' => 'method_value'];
    }
}

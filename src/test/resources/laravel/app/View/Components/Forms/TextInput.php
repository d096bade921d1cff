<?php

namespace App\View\Components\Forms;

use Illuminate\View\Component;

class TextInput extends Component
{
    public function __construct(public string $label, public ?string $hint = null)
    {
    }

    public function render()
    {
        return view('components.forms.text-input');
    }
}

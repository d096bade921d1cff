<?php

use Livewire\Component;

return new class extends Component {
    public int $visits = 0;
};

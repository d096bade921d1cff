<?php

namespace App\Models\Policies;

class InvoicePolicy
{
    public function pay($user, $invoice): bool
    {
        return false;
    }
}

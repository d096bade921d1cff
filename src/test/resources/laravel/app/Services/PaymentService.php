<?php

namespace App\Services;

use App\Exceptions\PaymentFailedException;

class PaymentService
{
    public function charge(int $orderId): void
    {
        throw new PaymentFailedException("Payment failed for order $orderId: card declined", 402);
    }
}

<?php

namespace App\Exceptions;

class PaymentFailedException extends \RuntimeException
{
}

<?php

namespace App\Billing;

use Illuminate\Database\Eloquent\Model;

class Invoice extends Model
{
}

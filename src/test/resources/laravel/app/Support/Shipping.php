<?php

namespace App\Support;

class Address
{
    public string $city = '';

    protected string $zip = '';
}

class Order
{
    /** @var Address */
    public $address;
}

class Shipping
{
    public function label(Order $order): string
    {
        data_set($order, 'address.zip', '0150');

        return data_get($order, 'address.city') . data_has($order, ['address', 'city']);
    }
}

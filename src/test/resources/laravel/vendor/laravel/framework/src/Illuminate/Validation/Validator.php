<?php

namespace Illuminate\Validation;

class Validator
{
    public function validateRequired($attribute, $value) {}

    public function validateRequiredIf($attribute, $value, $parameters) {}

    public function validateExists($attribute, $value, $parameters) {}
}

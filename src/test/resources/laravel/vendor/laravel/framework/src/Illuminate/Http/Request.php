<?php

namespace Illuminate\Http;

class Request
{
}

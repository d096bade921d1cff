<nav>{{ config('app.name') }}</nav>

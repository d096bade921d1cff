<html>
<body>
    @include('partials.nav')
    @includeWhen($user, 'partials.account', ['user' => $user])
    <title>{{ config('app.name') }}</title>
    @yield('content')
</body>
</html>

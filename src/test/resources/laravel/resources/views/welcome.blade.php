<html>
<body>
    <h1>{{ config('app.name') }}</h1>
</body>
</html>

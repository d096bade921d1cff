<?php

namespace App\Listeners;

use Illuminate\Auth\Events\Login;
use Illuminate\Auth\Events\Logout;
use Illuminate\Events\Dispatcher;

class UserEventSubscriber
{
    public function handleUserLogin(Login $event): void {}

    public function handleUserLogout(Logout $event): void {}

    public function subscribe(Dispatcher $events): array
    {
        $events->listen(Login::class, [UserEventSubscriber::class, 'handleUserLogin']);

        return [
            Logout::class => 'handleUserLogout',
        ];
    }
}

<?php

return [
    'welcome' => 'Welcome!',
    'nested' => [
        'deep' => 'Deep',
    ],
];

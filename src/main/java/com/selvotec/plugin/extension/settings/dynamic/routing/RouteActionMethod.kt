package com.selvotec.plugin.extension.settings.dynamic.routing

/** A call that registers a route, such as a package's `Route::livewire(uri, component)`; the routing area describes it. */
class RouteActionMethod

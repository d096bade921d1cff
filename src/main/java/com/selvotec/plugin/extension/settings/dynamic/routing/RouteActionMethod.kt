package com.selvotec.plugin.extension.settings.dynamic.routing

/**
 * A call that registers a route, such as `Route::get(uri, action)` or a package's
 * `Route::livewire(uri, component)`: where its URI and its action stand (0-based arguments).
 */
class RouteActionMethod(val uriIndex: Int, val actionIndex: Int)

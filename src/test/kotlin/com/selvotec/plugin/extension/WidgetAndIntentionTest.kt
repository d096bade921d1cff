/*
 * Launcher tests for the status-bar widget and the facade-to-dependency intention. The widget test
 * compares the full text on the fixture and on a copy holding only composer.json. The intention
 * tests check where the intention is offered. They then check the rewritten controller after two
 * popups: a default run keeps the starred entries, and --choose picks the placement.
 */
package com.selvotec.plugin.extension

import com.selvotec.plugin.testing.launch
import com.selvotec.plugin.testing.launchIn
import com.selvotec.plugin.testing.onCopy
import kotlin.test.Test
import kotlin.test.assertEquals

class WidgetAndIntentionTest {
    private val controller = "app/Http/Controllers/CacheController.php"
    private val intention = "Convert Facade call to Dependency"

    @Test
    fun `the status bar shows the framework version, except for a package`() {
        // The full fixture reports framework version 11.0.
        assertEquals("Laravel: 11.0\n", launch("widget", "Laravel"))
        // Without artisan the project is a package developed on its own.
        assertEquals("widget Laravel is hidden\n", onCopy("composer.json") { launchIn(it, "widget", "Laravel") })
    }

    @Test
    fun `a facade call becomes a call on an injected contract, in the constructor or the method`() {
        // The caret at 11:17 is on the Cache facade call, which offers exactly one intention.
        assertEquals("1 intention(s)\n$intention\n", launch("intention", "$controller:11:17"))
        // Not on the controller's base class name.
        assertEquals("0 intention(s)\n", launch("intention", "$controller:7:37"))
        val paths = arrayOf(controller, "app/Http/Controllers/Controller.php", "composer.json", "artisan", "vendor/laravel/framework/src/Illuminate")
        // "* " marks the selected entry: the Contracts interface comes before the concrete
        // Illuminate\Cache\Repository.
        val contracts = "popup \"Select Replacement Contract\"\n  * \\Illuminate\\Contracts\\Cache\\Repository\n    \\Illuminate\\Cache\\Repository\n"
        // The controller head, up to its class brace, is unchanged in both placements.
        val head = "--- $controller\n<?php\n\nnamespace App\\Http\\Controllers;\n\nuse Illuminate\\Support\\Facades\\Cache;\n\nclass CacheController extends Controller\n{\n"
        // The default placement adds a promoted private constructor parameter $cache and turns the
        // call into $this->cache->get('k').
        assertEquals(
            contracts + "popup \"Select Dependency Placement\"\n  * Add to Constructor\n    Add to Method\n" + head +
                "    public function __construct(private \\Illuminate\\Contracts\\Cache\\Repository \$cache)\n    {\n    }\n\n" +
                "    public function show(string \$key)\n    {\n        return \$this->cache->get('k');\n    }\n}\n",
            onCopy(*paths) { launchIn(it, "intention", "$controller:11:17", intention) },
        )
        // With --choose=Add to Method, the star moves and the contract is appended after $key as a
        // parameter; the call then uses the local $cache. Caret 11:23 is on the same call.
        assertEquals(
            contracts + "popup \"Select Dependency Placement\"\n    Add to Constructor\n  * Add to Method\n" + head +
                "    public function show(string \$key, \\Illuminate\\Contracts\\Cache\\Repository \$cache)\n    {\n        return \$cache->get('k');\n    }\n}\n",
            onCopy(*paths) { launchIn(it, "intention", "$controller:11:23", intention, "--choose=Add to Method") },
        )
    }
}

/*
 * Runs the `markers` command on config files. An app config file that overrides a package's config
 * must get one marker pointing at the package file, and one without such a counterpart must get
 * none.
 */
package com.selvotec.plugin.config

import com.selvotec.plugin.testing.launch
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals

class ConfigFileParentLineMarkerProviderTest {
    @Test
    fun `an overriding config file links to the package's config file`() {
        val output = launch("markers", "config/sanctum.php")
        assertContains(output, "1 marker(s) in config/sanctum.php")
        assertContains(output, "Parent Config File: vendor/laravel/sanctum/config/sanctum.php")
        assertContains(output, "  -> vendor/laravel/sanctum/config/sanctum.php:1")
    }

    @Test
    fun `a config file without a package counterpart has no marker`() {
        val output = launch("markers", "config/app.php")
        // `trim` removes surrounding whitespace, so the count line must be the whole output.
        assertEquals("0 marker(s) in config/app.php", output.trim())
    }
}

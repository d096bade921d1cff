/*
 * Tests Vite asset completion in app/Support/Assets.php by running the launcher's complete and
 * goto commands at file:line:column carets and reading their printed output. The first output line
 * gives the lookup count and the caret, followed by one lookup per line.
 */
package com.selvotec.plugin.js

import com.selvotec.plugin.testing.launch
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals

class JsPhpCompletionContributorTest {
    private val assets = listOf("resources/css/app.css", "resources/images/logo.svg", "resources/js/app.js")

    @Test
    fun `Vite calls complete the asset files and navigate to them`() {
        // The three assets under resources follow the count line in this order.
        assertEquals(listOf("3 lookup(s) at app/Support/Assets.php:16:34") + assets,
            launch("complete", "app/Support/Assets.php:16:34").trim().lines())
        assertContains(launch("goto", "app/Support/Assets.php:11:30"), "resources/css/app.css:1 ")
    }

    @Test
    fun `an unrelated class gets no assets`() {
        assertContains(launch("complete", "app/Support/Assets.php:21:31"), "0 lookup(s)")
    }

    @Test
    fun `rules apply to their argument index and array slot only`() {
        // Only the first output line, the count with its caret, is compared.
        fun lookups(caret: String) = launch("complete", "app/Support/Assets.php:$caret").lines().first()
        // vite_func('res|', 'res'): first argument; the second is not.
        assertEquals("3 lookup(s) at app/Support/Assets.php:27:27", lookups("27:27"))
        assertEquals("0 lookup(s) at app/Support/Assets.php:27:34", lookups("27:34"))
        // Vite::asset(['res|', 'res|' => 'res|']): a plain array value; not a key, nor a keyed value.
        assertEquals("3 lookup(s) at app/Support/Assets.php:28:30", lookups("28:30"))
        assertEquals("0 lookup(s) at app/Support/Assets.php:28:37", lookups("28:37"))
        assertEquals("0 lookup(s) at app/Support/Assets.php:28:46", lookups("28:46"))
    }
}

/*
 * Checks filterCandidates on one class FQN declared in several fixture files. Real code wins over
 * _ide_helper files and stubs. Without real code, the stub wins over the underscore helper. For
 * the handle method, the dispatches helper is kept over the real one.
 */
package com.selvotec.plugin.extension

import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.extension.referenceResolvers.HelperCodeReferenceResolver.filterCandidates
import com.selvotec.plugin.testing.openFixture
import kotlin.test.Test
import kotlin.test.assertEquals

class HelperCodeReferenceResolverTest {
    private val classes = PhpIndex.getInstance(openFixture()).getClassesByFQN("\\App\\Support\\Greeting\\Greeter")

    /**
     * single throws if the file holds no class with this FQN or holds more than one.
     */
    private fun of(file: String) = classes.single { it.containingFile.name == file }

    @Test
    fun `real code wins over helper files and stubs, a dispatches helper over the real method`() {
        assertEquals(listOf(of("Greeter.php")), filterCandidates(listOf(of("Greeter.php"), of("_ide_helper.php"), of("greeter.stub.php"))).toList())
        // Without real code, the stub is the one candidate not in an underscore file.
        assertEquals(listOf(of("greeter.stub.php")), filterCandidates(listOf(of("_ide_helper.php"), of("greeter.stub.php"))).toList())
        // mapNotNull drops any class that has no handle method.
        val handle = listOf(of("Greeter.php"), of("_ide_helper_dispatches.php")).mapNotNull { it.findMethodByName("handle") }
        assertEquals("_ide_helper_dispatches.php", filterCandidates(handle).single().containingFile.name)
    }
}

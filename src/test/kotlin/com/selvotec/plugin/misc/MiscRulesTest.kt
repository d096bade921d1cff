/*
 * Checks three lookup rules on the opened fixture project: the console command registry, dotted
 * data-helper paths, and method names in a subscriber's subscribe array. Each test reads PSI from
 * fixture files and compares names or fully qualified names. The references helper runs the
 * MiscReferences rule table through StringInParameterListCompletion. It runs on the first string
 * literal in the file whose contents match, so a fixture string repeated earlier in the same file
 * would be the one tested.
 */
package com.selvotec.plugin.misc

import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.misc.console.ConsoleCommands
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class MiscRulesTest {
    private val project = openFixture()
    private val settings = LaravelIdeaSettings.getInstance(project)

    private fun references(path: String, contents: String) =
        StringInParameterListCompletion.getReferences(MiscReferences.references, project.psiFile(path).stringLiteral(contents))

    @Test
    fun `the command registry names commands by signature, name or attribute and finds them by name and class`() {
        // associateBy keeps only the last command for a repeated name, so a duplicate would hide
        // the earlier one here.
        val commands = ConsoleCommands.getCommands(settings).associateBy { it.name }
        // The third argument is the inProject flag. It is true for this command, and the assertion
        // on about below expects false.
        assertEquals(ConsoleCommands.Command("report:send", Fqn("\\App\\Console\\Commands\\SendReport"), true), commands["report:send"])
        assertEquals(Fqn("\\App\\Console\\Commands\\PruneLogs"), commands["logs:prune"]?.classFqn)
        assertEquals(false, commands["about"]?.inProject)
        // single() fails if the name matches no command or more than one.
        val command = ConsoleCommands.getCommandsByName(settings, "report:send").single()
        assertEquals("\\App\\Console\\Commands\\SendReport", command.phpClass.fqn)
        // Rebuilding a command from its class must give back the same name.
        assertEquals("report:send", ConsoleCommands.createCommandFromClass(command.phpClass)?.name)
        // A plain class that is no command gives null rather than a nameless command.
        assertNull(ConsoleCommands.createCommandFromClass(settings.phpIndex.getClassesByFQN("\\App\\Support\\Order").single()))
    }

    @Test
    fun `data helper paths resolve field by field, as a dotted string or an array`() {
        val shipping = "app/Support/Shipping.php"
        // One reference per dotted segment: address resolves on Order, then city on Address, the
        // type reached through that field.
        val city = references(shipping, "address.city")
        assertEquals(listOf("address", "city"), city.map { it.canonicalText })
        assertEquals(listOf("\\App\\Support\\Order.address", "\\App\\Support\\Address.city"), city.map { (it.resolve() as Field).fqn })
        // A literal holding only city still resolves to Address.city, so the starting class is not
        // taken from this string alone.
        assertEquals("\\App\\Support\\Address.city", (references(shipping, "city").single().resolve() as Field).fqn)
    }

    @Test
    fun `a method string as a value of the array subscribe returns resolves to the method`() {
        val method = references("app/Listeners/UserEventSubscriber.php", "handleUserLogout").single().resolve() as Method
        assertEquals("handleUserLogout", method.name)
    }
}

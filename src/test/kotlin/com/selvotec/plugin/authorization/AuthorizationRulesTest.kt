/*
 * Checks policy discovery, gate name completion and translation go-to against the shared fixture
 * project. goto runs the standard string-parameter provider over a literal in
 * app/Support/Abilities.php. It renders each target as a project-relative path and line, which the
 * assertions compare.
 */
package com.selvotec.plugin.authorization

import com.intellij.psi.PsiElement
import com.selvotec.plugin.authorization.policies.PolicyMethod
import com.selvotec.plugin.authorization.policies.discovery.AutoDiscoveryPolicies
import com.selvotec.plugin.common.completion.providers.StandardStringParameterCompletionProvider
import com.selvotec.plugin.common.helpers.getAllStringIndexValues
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.testing.lookupStrings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import com.selvotec.plugin.translation.Translation
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class AuthorizationRulesTest {
    private val project = openFixture()
    private val policies = AutoDiscoveryPolicies(LaravelIdeaSettings.getInstance(project))
    private val calls = project.psiFile("app/Support/Abilities.php")

    /** Where go to declaration leads from the literal, as `file:line`. */
    private fun goto(table: StringInParameterListCompletion<StringCompletion>, literal: String): List<String> =
        StandardStringParameterCompletionProvider(table)
            .getGotoDeclarationTargets(calls.stringLiteral(literal).firstChild, 0).orEmpty().map { it.location() }

    private fun PsiElement.location(): String {
        val file = containingFile
        // Drops the project base path and its slash, so paths read like lang/de.json.
        return project.baseDir.let { file.virtualFile.path.removePrefix(it.path + "/") } +
            ":" + (file.text.take(textRange.startOffset).count { it == '\n' } + 1)
    }

    @Test
    fun `policies are found by convention and list their methods with the model flag`() {
        // Model namespace + Policies, app Policies, app Models\Policies.
        assertEquals("\\App\\Blog\\Comment", policies.getModelFqn("\\App\\Blog\\Policies\\CommentPolicy"))
        // A policy in the app Policies namespace maps to the model in App Models.
        assertEquals("\\App\\Models\\Post", policies.getModelFqn("\\App\\Policies\\PostPolicy"))
        assertEquals("\\App\\Billing\\Invoice", policies.getModelFqn("\\App\\Models\\Policies\\InvoicePolicy"))
        // All three models are discovered by convention; order is ignored.
        assertEquals(setOf("\\App\\Blog\\Comment", "\\App\\Models\\Post", "\\App\\Billing\\Invoice"),
            policies.allModelFqn.map { it.value }.toSet())

        // The flag "1" marks a method that takes only the user.
        val post = "\\App\\Policies\\PostPolicy"
        // The index stores one set per policy, each entry being the method name, a bar, then the
        // flag.
        assertEquals(listOf(setOf("viewAny|1", "view|0", "update|0")), getAllStringIndexValues(project, AutoDiscoveryPolicies.INDEX_KEY, post))
        // Flag 1 for viewAny appears as false in the third PolicyMethod argument, and flag 0
        // appears as true.
        assertEquals(listOf(PolicyMethod(post, "viewAny", false), PolicyMethod(post, "view", true), PolicyMethod(post, "update", true)),
            policies.getMethodsForModel("\\App\\Models\\Post"))
        // A model without a policy gets null, not an empty list.
        assertNull(policies.getMethodsForModel("\\App\\Models\\User"))
    }

    @Test
    fun `gate names are offered in an array of Gate any too, not on another class`() {
        // The literal "view" is offered six names, the policy method names among them; order is
        // ignored.
        assertEquals(setOf("edit-settings", "viewAny", "view", "update", "delete", "pay"), Gates.completion.lookupStrings(calls.stringLiteral("view")).toSet())
        // A literal in a call on another class gets no names.
        assertEquals(emptyList(), Gates.completion.lookupStrings(calls.stringLiteral("other")))
    }

    @Test
    fun `nested and JSON translation keys lead to their entries`() {
        assertEquals(listOf("lang/en/messages.php:6"), goto(Translation.completion, "messages.nested.deep"))
        assertEquals(listOf("lang/de.json:1"), goto(Translation.completion, "Hello"))
    }
}

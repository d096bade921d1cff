package com.selvotec.plugin.authorization

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.psi.PsiElement
import com.selvotec.plugin.authorization.policies.PolicyMethod
import com.selvotec.plugin.authorization.policies.discovery.AutoDiscoveryPolicies
import com.selvotec.plugin.common.completion.providers.StandardStringParameterCompletionProvider
import com.selvotec.plugin.common.helpers.getAllStringIndexValues
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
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

    private fun complete(table: StringInParameterListCompletion<StringCompletion>, literal: String): Set<String> {
        val lookups = mutableSetOf<String>()
        StringInParameterListCompletion.complete(table, calls.stringLiteral(literal), CompletionResultSet(PrefixMatcher("")) { lookups.add(it.lookupString) })
        return lookups
    }

    /** Where go to declaration leads from the literal, as `file:line`. */
    private fun goto(table: StringInParameterListCompletion<StringCompletion>, literal: String): List<String> =
        StandardStringParameterCompletionProvider(table)
            .getGotoDeclarationTargets(calls.stringLiteral(literal).firstChild, 0).orEmpty().map { it.location() }

    private fun PsiElement.location(): String {
        val file = containingFile
        return project.baseDir.let { file.virtualFile.path.removePrefix(it.path + "/") } +
            ":" + (file.text.take(textRange.startOffset).count { it == '\n' } + 1)
    }

    @Test
    fun `policies are found by convention and list their methods with the model flag`() {
        // Model namespace + Policies, app Policies, app Models\Policies.
        assertEquals("\\App\\Blog\\Comment", policies.getModelFqn("\\App\\Blog\\Policies\\CommentPolicy"))
        assertEquals("\\App\\Models\\Post", policies.getModelFqn("\\App\\Policies\\PostPolicy"))
        assertEquals("\\App\\Billing\\Invoice", policies.getModelFqn("\\App\\Models\\Policies\\InvoicePolicy"))
        assertEquals(setOf("\\App\\Blog\\Comment", "\\App\\Models\\Post", "\\App\\Billing\\Invoice"),
            policies.allModelFqn.map { it.value }.toSet())

        // The flag "1" marks a method that takes only the user.
        val post = "\\App\\Policies\\PostPolicy"
        assertEquals(listOf(setOf("viewAny|1", "view|0", "update|0")), getAllStringIndexValues(project, AutoDiscoveryPolicies.INDEX_KEY, post))
        assertEquals(listOf(PolicyMethod(post, "viewAny", false), PolicyMethod(post, "view", true), PolicyMethod(post, "update", true)),
            policies.getMethodsForModel("\\App\\Models\\Post"))
        assertNull(policies.getMethodsForModel("\\App\\Models\\User"))
    }

    @Test
    fun `gate checks offer the defined gates and the policy methods, and lead to them`() {
        val abilities = setOf("edit-settings", "viewAny", "view", "update", "delete", "pay")
        assertEquals(abilities, complete(Gates.completion, "edit-settings"))
        assertEquals(abilities, complete(Gates.completion, "view"))
        assertEquals(emptySet(), complete(Gates.completion, "other"))
        assertEquals(listOf("app/Providers/AuthServiceProvider.php:12"), goto(Gates.completion, "edit-settings"))
        assertEquals(listOf("app/Policies/PostPolicy.php:20"), goto(Gates.completion, "update"))
    }

    @Test
    fun `translation calls offer the php and json keys, and lead to their entries`() {
        assertEquals(setOf("auth.failed", "messages.welcome", "messages.nested", "messages.nested.deep", "Hello"), complete(Translation.completion, "messages.welcome"))
        assertEquals(listOf("lang/en/messages.php:6"), goto(Translation.completion, "messages.nested.deep"))
        assertEquals(listOf("lang/de.json:1"), goto(Translation.completion, "Hello"))
    }
}

/*
 * Tests container-string completion and go-to directly on the PSI of fixture files.
 * ContainerStrings offers bindings in make-style calls, StaticClassFqnCondition accepts a class
 * with or without its implementations, the array-form provider handles tag, and
 * RateLimiterNameCompletion reads limiter definitions. contextOf builds a completion context from
 * a literal that is a direct argument; completed and the provider calls collect lookup strings
 * through a CompletionResultSet with an empty prefix. where() renders go-to targets as "file:text"
 * for exact comparison.
 */
package com.selvotec.plugin.facades

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.misc.RateLimiterNameCompletion
import com.selvotec.plugin.testing.lookupStrings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ContainerStringsRulesTest {
    private val project = openFixture()
    private val lookups = project.psiFile("app/Support/ContainerLookups.php")
    private val provider = project.psiFile("app/Providers/AppServiceProvider.php")
    /**
     * The binding names the fixture defines, compared as a set because order is not checked.
     */
    private val bindings = setOf("payments", "reports")

    /**
     * The cast requires the literal to be a direct argument; a literal inside an array would throw
     * ClassCastException.
     */
    private fun contextOf(literal: StringLiteralExpression) =
        ParameterListCompletionContext.create(literal.parent as ParameterList, literal)

    private fun completed(completion: StringCompletion, literal: StringLiteralExpression): List<String> {
        val names = mutableListOf<String>()
        // PrefixMatcher("") accepts every lookup, and the callback records names in the order they
        // are offered.
        completion.complete(contextOf(literal), PhpStringLiteralTarget(literal), CompletionResultSet(PrefixMatcher("")) { names.add(it.lookupString) })
        return names
    }

    /** The last literal of the lookups file with these contents. */
    private fun lastLiteral(contents: String) =
        PsiTreeUtil.findChildrenOfType(lookups, StringLiteralExpression::class.java).last { it.contents == contents }

    /**
     * A null element stays null, so a missing target shows up as null in the mapped list.
     */
    private fun where(element: PsiElement?) = element?.let { "${it.containingFile.name}:${it.text}" }

    @Test
    fun `bindings are offered in make on container types only`() {
        // The first "pay" literal is in a make call on a container type and gets both bindings.
        assertEquals(bindings, ContainerStrings.completion.lookupStrings(lookups.stringLiteral("pay")).toSet())
        // The last "pay" literal is on a type that is not a container, so it gets nothing.
        assertEquals(emptyList(), ContainerStrings.completion.lookupStrings(lastLiteral("pay")))
    }

    @Test
    fun `the class condition takes the named class or, with the flag, its implementations`() {
        val contract = "\\Illuminate\\Contracts\\Container\\Container"
        val onApplication = contextOf(lookups.stringLiteral("sub"))
        // Without the flag, only the named contract counts, so the call on the application is
        // rejected; with true, implementations of the contract are accepted too.
        assertFalse(StaticClassFqnCondition(contract).accept(onApplication))
        assertTrue(StaticClassFqnCondition(setOf(contract), true).accept(onApplication))
        // The FQN without a leading backslash still matches the RateLimiter facade call.
        assertTrue(StaticClassFqnCondition("Illuminate\\Support\\Facades\\RateLimiter").accept(contextOf(provider.stringLiteral("api"))))
    }

    @Test
    fun `the array form offers bindings in tag on a container`() {
        val literal = lastLiteral("payments")
        // The leaf is the literal's first token; adding 1 to the start offset skips the opening
        // quote and puts the caret inside the contents.
        val leaf = literal.firstChild
        val offset = literal.textRange.startOffset + 1
        val names = mutableSetOf<String>()
        ContainerStringsInArrayCompletionProvider().addCompletionVariants(
            CompletionParameters(leaf, leaf, lookups, Editor(Document(lookups.text), offset, lookups), offset),
            ProcessingContext(), CompletionResultSet(PrefixMatcher("")) { names.add(it.lookupString) })
        assertEquals(bindings, names)
        // Go-to from the same leaf resolves to the 'payments' literal in AppServiceProvider; ?.map
        // keeps a null result as null, which fails the comparison.
        assertEquals(listOf("AppServiceProvider.php:'payments'"),
            ContainerStringsInArrayCompletionProvider().getGotoDeclarationTargets(leaf, offset)?.map(::where))
    }

    @Test
    fun `limiter names come from their definitions`() {
        val api = provider.stringLiteral("api")
        // Only 'api' is offered, the one name the provider defines through RateLimiter::for.
        assertEquals(listOf("api"), completed(RateLimiterNameCompletion(), api))
        assertEquals(listOf("AppServiceProvider.php:RateLimiter::for('api', fn () => null)"),
            RateLimiterNameCompletion().getGotoTargets(contextOf(api), PhpStringLiteralTarget(api)).map(::where))
    }
}

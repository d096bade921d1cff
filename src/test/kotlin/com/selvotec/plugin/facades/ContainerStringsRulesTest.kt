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
import com.selvotec.plugin.common.completion.providers.StandardStringParameterCompletionProvider
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.misc.RateLimiterNameCompletion
import com.selvotec.plugin.routing.completions.RouteNamesCompletion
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
    private val web = project.psiFile("routes/web.php")
    private val bindings = setOf("payments", "reports")

    private fun contextOf(literal: StringLiteralExpression) =
        ParameterListCompletionContext.create(literal.parent as ParameterList, literal)

    private fun completed(literal: StringLiteralExpression): Set<String> {
        val names = mutableSetOf<String>()
        StringInParameterListCompletion.complete(ContainerStrings.completion, literal, CompletionResultSet(PrefixMatcher("")) { names.add(it.lookupString) })
        return names
    }

    private fun completed(completion: StringCompletion, literal: StringLiteralExpression): List<String> {
        val names = mutableListOf<String>()
        completion.complete(contextOf(literal), PhpStringLiteralTarget(literal), CompletionResultSet(PrefixMatcher("")) { names.add(it.lookupString) })
        return names
    }

    /** The last literal of the lookups file with these contents. */
    private fun lastLiteral(contents: String) =
        PsiTreeUtil.findChildrenOfType(lookups, StringLiteralExpression::class.java).last { it.contents == contents }

    private fun where(element: PsiElement?) = element?.let { "${it.containingFile.name}:${it.text}" }

    @Test
    fun `bindings are offered in app and resolve and in make on container types only`() {
        assertEquals(bindings, completed(lookups.stringLiteral("payments")))
        assertEquals(bindings, completed(lookups.stringLiteral("rep")))
        assertEquals(bindings, completed(lookups.stringLiteral("pay")))
        assertEquals(emptySet(), completed(lastLiteral("pay")))
        val literal = lookups.stringLiteral("payments")
        val targets = StandardStringParameterCompletionProvider(ContainerStrings.completion)
            .getGotoDeclarationTargets(literal.firstChild, literal.textRange.startOffset + 1)
        assertEquals(listOf("AppServiceProvider.php:'payments'"), targets?.map(::where))
    }

    @Test
    fun `the class condition takes the named class or, with the flag, its implementations`() {
        val contract = "\\Illuminate\\Contracts\\Container\\Container"
        val onApplication = contextOf(lookups.stringLiteral("sub"))
        assertFalse(StaticClassFqnCondition(contract).accept(onApplication))
        assertTrue(StaticClassFqnCondition(setOf(contract), true).accept(onApplication))
        assertTrue(StaticClassFqnCondition("Illuminate\\Support\\Facades\\RateLimiter").accept(contextOf(provider.stringLiteral("api"))))
    }

    @Test
    fun `the array form offers bindings in tag on a container`() {
        val literal = lastLiteral("payments")
        val leaf = literal.firstChild
        val offset = literal.textRange.startOffset + 1
        val names = mutableSetOf<String>()
        ContainerStringsInArrayCompletionProvider().addCompletionVariants(
            CompletionParameters(leaf, leaf, lookups, Editor(Document(lookups.text), offset, lookups), offset),
            ProcessingContext(), CompletionResultSet(PrefixMatcher("")) { names.add(it.lookupString) })
        assertEquals(bindings, names)
        assertEquals(listOf("AppServiceProvider.php:'payments'"),
            ContainerStringsInArrayCompletionProvider().getGotoDeclarationTargets(leaf, offset)?.map(::where))
    }

    @Test
    fun `route names come from both declaration forms and limiter names from their definitions`() {
        val routes = RouteNamesCompletion.INSTANCE
        val asKey = web.stringLiteral("posts.index")
        assertTrue(completed(routes, web.stringLiteral("home")).containsAll(listOf("home", "posts.index")))
        assertEquals(listOf("web.php:'posts.index'"), routes.getGotoTargets(contextOf(web.stringLiteral("home")), PhpStringLiteralTarget(asKey))?.map(::where))
        val api = provider.stringLiteral("api")
        assertEquals(listOf("api"), completed(RateLimiterNameCompletion(), api))
        assertEquals(listOf("AppServiceProvider.php:RateLimiter::for('api', fn () => null)"),
            RateLimiterNameCompletion().getGotoTargets(contextOf(api), PhpStringLiteralTarget(api)).map(::where))
    }
}

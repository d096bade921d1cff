/*
 * Checks the package-specific rules: which packages count as enabled, Filament column and relation
 * strings, power-join paths, and deep-relation names. Reference results are flattened by resolved
 * into text-to-target pairs. Completion providers are driven by offered the way the IDE calls
 * them, through a hand-built CompletionParameters. Both helpers read from the two fixture files
 * loaded per test instance.
 */
package com.selvotec.plugin.packages

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.psi.LaravelPackageEnabledCondition
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.filament.completion.FilamentReferences
import com.selvotec.plugin.packages.filament.completion.FilamentStringParameterReferenceProvider
import com.selvotec.plugin.packages.has_many_deep.EloquentHasManyDeepCompletionProvider
import com.selvotec.plugin.packages.pest.PestPackage
import com.selvotec.plugin.packages.power_joins.LaravelPowerJoinsPackage
import com.selvotec.plugin.packages.power_joins.PowerJoinCompletions
import com.selvotec.plugin.packages.power_joins.PowerJoinStringParameterCompletionProvider
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals

class PackagesRulesTest {
    private val project = openFixture()
    private val resource = project.psiFile("app/Filament/Resources/PostResource.php")
    private val queries = project.psiFile("app/Support/PackageQueries.php")

    /** Each reference's text with its target: a method's name, else the declaring text. */
    private fun resolved(references: Array<PsiReference>) =
        references.map { it.canonicalText to it.resolve()?.let { t: PsiElement -> (t as? Method)?.name ?: t.text } }

    /** The names a provider offers at a string and the methods it goes to from there, as the IDE asks them. */
    private fun <P> offered(provider: P, file: PsiFile, contents: String): Pair<List<String>, List<String?>>
        where P : CompletionProvider<CompletionParameters>, P : GotoHandler {
        // The leaf inside the literal is both position and original element, with the caret at its
        // start offset.
        val leaf = file.stringLiteral(contents).firstChild
        val names = mutableListOf<String>()
        val parameters = CompletionParameters(leaf, leaf, file, Editor(Document(file.text), leaf.textOffset, file), leaf.textOffset)
        // An empty PrefixMatcher lets every variant through, so the list holds all names offered
        // in their order.
        provider.addCompletionVariants(parameters, ProcessingContext(), CompletionResultSet(PrefixMatcher("")) { names.add(it.lookupString) })
        // The cast makes the test fail on any goto target that is not a method.
        return names to provider.getGotoDeclarationTargets(leaf, leaf.textOffset).orEmpty().map { (it as Method).name }
    }

    @Test
    fun `a package is on while composer json requires it`() {
        // Order matters: the enabled packages are compared as a list, and Pest is absent from it.
        assertEquals(listOf("filament/filament", "kirschbaum-development/eloquent-power-joins", "livewire/livewire"),
            LaravelIdeaSettings.getInstance(project).packages.enabledPackages().map { it.name })
        val literal = queries.stringLiteral("posts")
        assertEquals(true, LaravelPackageEnabledCondition(LaravelPowerJoinsPackage::class.java).accepts(literal, null))
        // The same literal is rejected for Pest because that package is not enabled.
        assertEquals(false, LaravelPackageEnabledCondition(PestPackage::class.java).accepts(literal, null))
    }

    @Test
    fun `filament strings name columns and relations of the resource's model`() {
        val provider = FilamentStringParameterReferenceProvider(FilamentReferences.references)
        fun filament(contents: String) = resolved(provider.getReferencesByElement(resource.stringLiteral(contents), ProcessingContext()))
        assertEquals(listOf("title" to "'title'"), filament("title"))
        // Each segment resolves separately: author to the relation method, email to a column
        // string on the related model.
        assertEquals(listOf("author" to "author", "email" to "'email'"), filament("author.email"))
        assertEquals(listOf("name" to "'name'"), filament("name"))
        assertEquals(listOf("slug" to "'slug'"), filament("slug"))
        // A literal outside a Filament resource gets no references at all.
        assertEquals(emptyList(), resolved(provider.getReferencesByElement(queries.stringLiteral("posts"), ProcessingContext())))
    }

    @Test
    fun `power joins name relations, then a column of the last one`() {
        fun joins(contents: String) = resolved(StringInParameterListCompletion.getReferences(PowerJoinCompletions.references, queries.stringLiteral(contents)))
        // Both segments resolve: posts to a relation method, title to a column string of the model
        // that relation leads to.
        assertEquals(listOf("posts" to "posts", "title" to "'title'"), joins("posts.title"))
        // Completion at author offers both relations of the model, but goto leads only to the one
        // named by the literal.
        assertEquals(listOf("latestPost", "author") to listOf("author"), offered(PowerJoinStringParameterCompletionProvider(), queries, "author"))
    }

    @Test
    fun `deep relation names come from the model they are taken on`() {
        // Four relation names are offered, and goto resolves only comments, the literal's own
        // value.
        assertEquals(listOf("author", "comments", "pinnedComment", "watchers") to listOf("comments"), offered(EloquentHasManyDeepCompletionProvider(), queries, "comments"))
    }
}

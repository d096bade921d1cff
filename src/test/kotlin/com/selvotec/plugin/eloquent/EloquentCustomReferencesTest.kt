/*
 * Checks the Eloquent reference provider on strings in the fixture's models, seeder and resource.
 * It also checks the validation references in a form request and in a `Validate` attribute.
 * `references` collects what the provider returns for a literal, `target` reduces each resolved
 * element to a name or its text, and `variants` lists completion strings, so every assertion
 * compares plain strings.
 */
package com.selvotec.plugin.eloquent

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.eloquent.references.EloquentCastReference
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import com.selvotec.plugin.validation.Validation
import com.selvotec.plugin.validation.ValidationReferenceProvider
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class EloquentCustomReferencesTest {
    private val project = openFixture()
    private val post = project.psiFile("app/Models/Post.php")
    private val user = project.psiFile("app/Models/User.php")
    private val resource = project.psiFile("app/Http/Resources/PostResource.php")

    /** The references of the string of [file] whose contents are [contents]. */
    private fun references(file: PsiFile, contents: String): List<PsiReference> =
        EloquentCustomReferenceProvider().getReferencesByElement(file.stringLiteral(contents), ProcessingContext()).toList()

    /** Where a reference goes: a method's or class's name, else the target's text. */
    private fun target(reference: PsiReference): String? =
        reference.resolve()?.let { (it as? PsiNamedElement)?.name?.takeIf { _ -> it !is PsiFile } ?: it.text }

    /**
     * Casts each variant to `LookupElement`; a variant of any other type fails the test.
     */
    private fun variants(reference: PsiReference) = reference.variants.map { (it as LookupElement).lookupString }

    @Test
    fun `model properties - connection names, cast keys and values of casts()`() {
        // Both connection names come back as variants of the one reference.
        assertEquals(listOf("sqlite", "mysql"), variants(references(user, "mysql").single()))
        // A cast key resolves to a literal, so `target` gives its quoted text.
        assertEquals("'published_at'", target(references(post, "published_at").single()))
        // casts() as well as $casts.
        assertIs<EloquentCastReference>(references(post, "array").single())
        assertEquals("'meta'", target(references(post, "meta").single()))
    }

    @Test
    fun `sequence and resource keys name a relation or a field`() {
        val seeder = project.psiFile("database/seeders/DatabaseSeeder.php")
        // A sequence key resolves to the relation method, reported by its name.
        assertEquals("author", target(references(seeder, "author").single()))
        assertEquals("'title'", target(references(resource, "title").single()))
        assertEquals("author", target(references(resource, "author").single()))
    }

    @Test
    fun `rule lists split on the bar, in a form request's rules and in a Validate attribute`() {
        val request = project.psiFile("app/Http/Requests/StorePostRequest.php")
        val rules = ValidationReferenceProvider().getReferencesByElement(request.stringLiteral("required|string|max:255"), ProcessingContext())
        // Each part between bars gets its own reference, and the part after a colon is left out,
        // so `max:255` gives `max`.
        assertEquals(listOf("required", "string", "max"), rules.map { it.canonicalText })
        // A string in the same file that is not a rule list gets no references.
        assertEquals(listOf(), ValidationReferenceProvider().getReferencesByElement(request.stringLiteral("author name"), ProcessingContext()).toList())
        val attribute = project.psiFile("app/Support/Queries.php").stringLiteral("required|exists:users,id")
        // In the attribute, the rule names resolve to methods named `validateRequired` and
        // `validateExists`.
        assertEquals(listOf("validateRequired", "validateExists"), StringInParameterListCompletion.getReferences(Validation.references, attribute).map(::target))
    }
}

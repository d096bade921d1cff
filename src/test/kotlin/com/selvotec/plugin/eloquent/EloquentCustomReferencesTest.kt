package com.selvotec.plugin.eloquent

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.eloquent.references.EloquentCastReference
import com.selvotec.plugin.extension.smartGoTo.JsonResourceGotoHandler
import com.selvotec.plugin.extension.smartGoTo.RequestUserGotoHandler
import com.selvotec.plugin.facades.completion.FacadesCompletionProvider
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import com.selvotec.plugin.validation.ValidationReferenceProvider
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class EloquentCustomReferencesTest {
    private val project = openFixture()
    private val post = project.psiFile("app/Models/Post.php")
    private val user = project.psiFile("app/Models/User.php")
    private val resource = project.psiFile("app/Http/Resources/PostResource.php")

    /** The references of the [nth] string of [file] whose contents are [contents]. */
    private fun references(file: PsiFile, contents: String, nth: Int = 0): List<PsiReference> {
        val literal = PsiTreeUtil.findChildrenOfType(file, StringLiteralExpression::class.java).filter { it.contents == contents }[nth]
        return EloquentCustomReferenceProvider().getReferencesByElement(literal, ProcessingContext()).toList()
    }

    /** Where a reference goes: a method's or class's name, else the target's text. */
    private fun target(reference: PsiReference): String? =
        reference.resolve()?.let { (it as? PsiNamedElement)?.name?.takeIf { _ -> it !is PsiFile } ?: it.text }

    private fun variants(reference: PsiReference) = reference.variants.map { (it as LookupElement).lookupString }

    /** Go-to targets of [handler] on the name of the member reference called [name]. */
    private fun goTo(handler: com.selvotec.plugin.common.GotoHandler, file: PsiFile, name: String): List<String?> {
        val reference = PsiTreeUtil.findChildrenOfType(file, MemberReference::class.java).first { it.name == name }
        val identifier = file.findElementAt(reference.textRange.startOffset + reference.text.lastIndexOf(name))!!
        return handler.getGotoDeclarationTargets(identifier, identifier.textOffset)?.map { (it as? PsiNamedElement)?.name ?: it.text }.orEmpty()
    }

    @Test
    fun `model properties - connection, casts keys and values, this attributes`() {
        val connection = references(user, "mysql").single()
        assertEquals("'mysql' => [\n            'driver' => 'mysql',\n            'host' => env('DB_HOST', '127.0.0.1'),\n        ]", target(connection))
        assertEquals(listOf("sqlite", "mysql"), variants(connection))
        assertEquals("'published_at'", target(references(post, "published_at").single()))
        assertIs<EloquentCastReference>(references(post, "datetime").single())
        assertIs<EloquentCastReference>(references(post, "array").single())
        assertEquals("'meta'", target(references(post, "meta").single()))
        assertEquals("'name'", target(references(user, "name", 1).single()))
    }

    @Test
    fun `sequence and resource keys name a relation or a field`() {
        val seeder = project.psiFile("database/seeders/DatabaseSeeder.php")
        assertEquals("'title'", target(references(seeder, "title", 1).single()))
        assertEquals("author", target(references(seeder, "author").single()))
        assertEquals("'title'", target(references(resource, "title").single()))
        assertEquals("author", target(references(resource, "author").single()))
        assertEquals(listOf("'title'"), goTo(JsonResourceGotoHandler(), resource, "title"))
    }

    @Test
    fun `request user goes to the configured model, rule names to the validator`() {
        assertEquals(listOf("User"), goTo(RequestUserGotoHandler(), resource, "user"))
        val request = project.psiFile("app/Http/Requests/StorePostRequest.php")
        val rules = ValidationReferenceProvider().getReferencesByElement(request.stringLiteral("required|string|max:255"), ProcessingContext())
        assertEquals(listOf("required", "string", "max"), rules.map { it.canonicalText })
        assertEquals("validateRequired", target(rules[0]))
        assertEquals(listOf(), ValidationReferenceProvider().getReferencesByElement(request.stringLiteral("author name"), ProcessingContext()).toList())
    }

    @Test
    fun `facade names complete at an expression`() {
        val seeder = project.psiFile("database/seeders/DatabaseSeeder.php")
        val leaf: PsiElement = PsiTreeUtil.findChildrenOfType(seeder, ClassReference::class.java).first { it.name == "Post" }.firstChild
        val names = mutableListOf<String>()
        FacadesCompletionProvider().addCompletionVariants(CompletionParameters(leaf, leaf, seeder, Editor(Document(seeder.text), leaf.textOffset, seeder), leaf.textOffset),
            ProcessingContext(), CompletionResultSet(PrefixMatcher("")) { names.add(it.lookupString) })
        assertTrue(names.containsAll(listOf("Vite", "RateLimiter", "Schedule")), names.toString())
    }
}

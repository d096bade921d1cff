package com.selvotec.plugin.eloquent

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.eloquent.completions.EloquentScopeMethodCompletions
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import com.selvotec.plugin.validation.Validation
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class EloquentReferencesRulesTest {
    private val file = openFixture().psiFile("app/Support/Queries.php")

    private fun references(contents: String, table: StringInParameterListCompletion<*> = Eloquent.references) =
        StringInParameterListCompletion.getReferences(table, file.stringLiteral(contents)).toList()

    /** Each reference's text with where it resolves: a method's name, else the declaring text and its file. */
    private fun resolved(references: List<PsiReference>) = references.map { reference ->
        reference.canonicalText to reference.resolve()?.let { target: PsiElement ->
            (target as? Method)?.name ?: "${target.text} in ${target.containingFile.name}"
        }
    }

    private fun variants(reference: PsiReference) = reference.variants.map { (it as LookupElement).lookupString }

    private fun completions(contents: String, table: StringInParameterListCompletion<*>) = mutableListOf<String>().also { out ->
        StringInParameterListCompletion.complete(table, file.stringLiteral(contents), CompletionResultSet(PrefixMatcher("")) { out.add(it.lookupString) })
    }

    @Test
    fun `a column of a model query resolves to the migration that declares it`() {
        val email = references("email").single()
        assertEquals(listOf("email" to "'email' in 2014_10_12_000000_create_users_table.php"), resolved(listOf(email)))
        assertEquals(listOf("id", "name", "email", "email_verified_at", "password", "remember_token", "created_at", "updated_at"), variants(email))
    }

    @Test
    fun `relation paths resolve each relation from the previous one's model, then the columns after the colon`() {
        assertEquals(listOf("posts" to "posts", "comments" to "comments"), resolved(references("posts.comments")))
        assertEquals(
            listOf("posts" to "posts", "id" to "\$table->id() in 2024_01_10_000000_create_posts_table.php",
                "title" to "'title' in 2024_01_10_000000_create_posts_table.php"),
            resolved(references("posts:id,title")))
        assertEquals(listOf("posts", "latestPost", "likedPosts", "postComments", "firstComment", "watchedPosts"), variants(references("posts.comments")[0]))
    }

    @Test
    fun `date filters offer only the date columns`() {
        assertEquals(listOf("published_at", "created_at", "updated_at", "deleted_at"), variants(references("published_at").single()))
    }

    @Test
    fun `a rule list is split on the bar and each rule name goes to the validator's method`() {
        val rules = references("required|exists:users,id", Validation.references)
        assertEquals(listOf("required" to "validateRequired", "exists" to "validateExists"), resolved(rules))
        assertEquals(listOf("required", "required_if", "exists"), variants(rules[0]))
    }

    @Test
    fun `scope names and table names are completed`() {
        assertEquals(listOf("published", "draft"), completions("published", EloquentScopeMethodCompletions.completion))
        assertEquals("scopePublished", (StringInParameterListCompletion.getGoToTargets(
            EloquentScopeMethodCompletions.completion, file.stringLiteral("published"))?.single() as Method).name)
        assertTrue(completions("users", DatabaseCompletions.completion).containsAll(listOf("users", "posts", "blog_comments", "jobs")))
    }
}

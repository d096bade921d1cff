/*
 * Tests migration Blueprint completion, through relations and $this scopes on a sketch file in the
 * fixture. complete works the way IDE completion does: it inserts the dummy identifier at the
 * caret, reparses the text as a copy, builds CompletionParameters on that copy and collects
 * whatever the provider adds. goto asks a handler for targets at the element just after a text
 * marker.
 */
package com.selvotec.plugin.migrations

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.idea.DUMMY_IDENTIFIER
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.eloquent.relations.EloquentThroughDynamicRelationsCompletionProvider
import com.selvotec.plugin.eloquent.uglyHacks.ThisStaticMethodsCompletionProvider
import com.selvotec.plugin.migrations.blueprint.ForeignRelationCreateColumn
import com.selvotec.plugin.migrations.blueprint.MigrationBlueprintMethodCompletionProvider
import com.selvotec.plugin.testing.lookupStrings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import kotlin.test.Test
import kotlin.test.assertEquals

class BlueprintRulesTest {
    private val project = openFixture()
    private val sketch = project.psiFile("database/sketches/2024_03_01_000000_link_posts.php")

    /**
     * Chains indexOf, each search starting one past the previous hit, to reach the nth occurrence
     * of before, and returns the offset right after it. For example, nth 1 of str is the end of
     * the second str.
     */
    private fun offset(file: PsiFile, before: String, nth: Int = 0) =
        generateSequence(file.text.indexOf(before)) { file.text.indexOf(before, it + 1) }.elementAt(nth) + before.length

    /** The lookups [provider] offers with the caret after [before], on the completion copy as the IDE makes it. */
    private fun complete(provider: CompletionProvider<CompletionParameters>, file: PsiFile, before: String, nth: Int = 0): List<LookupElement> {
        val at = offset(file, before, nth)
        // The dummy identifier turns the caret into a whole identifier, so the copy parses into a
        // shape the provider can complete.
        val copy = PsiManager.getInstance(project).parse(project, file.virtualFile, file.text.replaceRange(at, at, DUMMY_IDENTIFIER))
        val position = copy.findElementAt(at)!!
        // The prefix is the caret token's text up to the caret, e.g. str, and the result set
        // filters lookups by it.
        val prefix = copy.text.substring(position.textRange.startOffset, at)
        // The original position is the element of the unchanged file at the same start. The editor
        // holds the file's text with the caret at the insertion offset.
        val parameters = CompletionParameters(position, file.findElementAt(position.textRange.startOffset), file, Editor(Document(file.text), at, file), at)
        return mutableListOf<LookupElement>().also { out -> provider.addCompletionVariants(parameters, ProcessingContext(), CompletionResultSet(PrefixMatcher(prefix)) { out.add(it) }) }
    }

    private fun goto(handler: GotoHandler, file: PsiFile, before: String) =
        handler.getGotoDeclarationTargets(file.findElementAt(offset(file, before))!!, offset(file, before))?.toList().orEmpty()

    @Test
    fun `foreignUuid columns end in uuid`() {
        val literal = PsiTreeUtil.findChildrenOfType(sketch, StringLiteralExpression::class.java).filter { it.contents.isEmpty() }[1]
        // Each candidate name gets the _uuid ending instead of _id.
        assertEquals(listOf("job_uuid", "user_uuid", "post_uuid", "blog_comment_uuid"), ForeignRelationCreateColumn.completion.lookupStrings(literal))
    }

    @Test
    fun `Blueprint methods are offered bare in a Schema closure only and insert the call on its variable`() {
        val lookups = complete(MigrationBlueprintMethodCompletionProvider(), sketch, "str")
        assertEquals(listOf("string"), lookups.map { it.lookupString })
        val document = Document("string;")
        // The context covers offsets 0 to 6, the word string. The insert handler rewrites it into
        // a call on the closure's table variable and keeps the semicolon.
        lookups.single().handleInsert(InsertionContext(document, 0, 6))
        assertEquals("\$table->string();", document.text)
        // The same word in a closure that no Schema call takes gets nothing.
        assertEquals(emptyList(), complete(MigrationBlueprintMethodCompletionProvider(), sketch, "str", 1))
    }

    @Test
    fun `through relations chain has-one or has-many relations and lead to the relation method`() {
        val provider = EloquentThroughDynamicRelationsCompletionProvider()
        // After throughPosts()->, the lookups are has followed by a capitalised relation name.
        assertEquals(listOf("hasComments", "hasPinnedComment"), complete(provider, sketch, "throughPosts()->").map { it.lookupString })
        fun target(before: String) = goto(provider, sketch, before).map { (it as Method).containingClass?.name + "::" + it.name }
        assertEquals(listOf("Post::comments"), target("->has"))
        assertEquals(listOf("User::posts"), target("through('"))
        assertEquals(listOf("Post::comments"), target("has('"))
        // orEmpty turns a null target list into an empty one, so User::q, which has no through
        // target, gives an empty list.
        assertEquals(emptyList(), target("User::q"))
    }

    @Test
    fun `outside a model the scopes of $this are not offered`() {
        assertEquals(emptyList(), complete(ThisStaticMethodsCompletionProvider(), sketch, "\$user->thr"))
    }
}

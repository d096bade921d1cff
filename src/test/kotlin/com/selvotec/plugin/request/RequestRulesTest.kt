/*
 * Checks that request keys are taken from a FormRequest's rules() array and offered where request
 * data is read. The keys are offered as dotted strings in controller calls, as field.rule keys in
 * messages(), and as field keys in attributes(). They are also offered as dynamic properties on
 * the request. completed and targets run the shared Request.completion rule table. The property
 * case drives RequestCompletionProvider directly with hand-built completion parameters.
 */
package com.selvotec.plugin.request

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.testing.lookupStrings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals

class RequestRulesTest {
    private val project = openFixture()
    private val controller = project.psiFile("app/Http/Controllers/PostController.php")
    private val request = project.psiFile("app/Http/Requests/StorePostRequest.php")
    /**
     * Expected key order: each nested key follows its parent, and a wildcard key follows its array
     * field.
     */
    private val fields = listOf("title", "author", "author.name", "tags", "tags.*")

    private fun completed(literal: StringLiteralExpression): List<String> = Request.completion.lookupStrings(literal)

    private fun targets(literal: StringLiteralExpression): List<String>? =
        StringInParameterListCompletion.getGoToTargets(Request.completion, literal)?.map { it.text }

    @Test
    fun `request keys come from the FormRequest's rules, nested keys with their parents`() {
        // An array of keys, and request() falling back to the action's FormRequest.
        for (contents in listOf("tags", "author.name")) assertEquals(fields, completed(controller.stringLiteral(contents)))
        // messages() takes field.rule keys, attributes() field keys; both go to the rule's key.
        val message = request.stringLiteral("title.required")
        // Each field is paired with each of its rules in declaration order. author and tags have
        // no entry of their own here.
        assertEquals(listOf("title.required", "title.string", "title.max", "author.name.required", "author.name.string", "tags.*.string"), completed(message))
        // Goto drops the rule part and lands on the field's key literal, quotes included.
        assertEquals(listOf("'title'"), targets(message))
        // A message text is no key.
        assertEquals(emptyList(), completed(request.stringLiteral("A post needs a title.")))
        // The last author.name literal in the request file offers only the keys written in
        // rules(), without the parents added in the list above.
        assertEquals(listOf("title", "author.name", "tags.*"), completed(PsiTreeUtil.findChildrenOfType(request, StringLiteralExpression::class.java).last { it.contents == "author.name" }))
        // $request->author: a dynamic property of the top-level field.
        val property = PsiTreeUtil.findChildrenOfType(controller, FieldReference::class.java).single { it.name == "author" }
        // The property name's leaf, with the caret at its start.
        val leaf: PsiElement = property.lastChild
        val offset = leaf.textRange.startOffset
        val names = mutableListOf<String>()
        RequestCompletionProvider().addCompletionVariants(CompletionParameters(leaf, leaf, controller, Editor(Document(controller.text), offset, controller), offset),
            ProcessingContext(), CompletionResultSet(PrefixMatcher("")) { names.add(it.lookupString) })
        // Only top-level fields are offered as properties; dotted and wildcard keys are not.
        assertEquals(listOf("title", "author", "tags"), names)
        // Goto from the author property leads to the nested author.name key, not to an author key.
        assertEquals(listOf("'author.name'"), RequestCompletionProvider().getGotoDeclarationTargets(leaf, offset)?.map { it.text })
    }
}

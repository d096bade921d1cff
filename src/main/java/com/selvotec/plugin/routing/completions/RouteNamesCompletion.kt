package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

/**
 * Route names declared in the PHP files of the project's routes folder, by `->name('x')` or
 * `'as' => 'x'`; goto goes to the declaring literal.
 */
class RouteNamesCompletion : StringCompletion {
    companion object {
        @JvmField
        val INSTANCE = RouteNamesCompletion()
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        declarations(context).keys.forEach { set.addElement(LookupElementBuilder.create(it)) }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? =
        declarations(context)[target.contents]

    /** Each declared name with the literals that declare it. */
    private fun declarations(context: CompletionContext): Map<String, List<StringLiteralExpression>> {
        val routes = context.settings.getProjectFile("routes") ?: return emptyMap()
        val psiManager = PsiManager.getInstance(context.project)
        return routes.children.filter { it.extension == "php" }.mapNotNull { psiManager.findFile(it) }
            .flatMap { PsiTreeUtil.findChildrenOfType(it, StringLiteralExpression::class.java) }
            .filter(::isRouteName)
            .groupBy { it.contents }
    }

    private fun isRouteName(literal: StringLiteralExpression): Boolean {
        val parent = literal.parent
        if (parent is ParameterList) {
            return (parent.parent as? MethodReference)?.name == "name" && parent.getParameter(0) == literal
        }
        // A keyed value sits in its ARRAY_VALUE wrapper inside the hash element.
        val entry = parent?.parent as? ArrayHashElement ?: return false
        return entry.value == literal && (entry.key as? StringLiteralExpression)?.contents == "as"
    }
}

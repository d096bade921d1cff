/*
 * Completes facade class names by taking every non-abstract subclass of the framework's Facade
 * base from the PHP index, each shown by its short name with its namespace as type text.
 */
package com.selvotec.plugin.facades.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.util.ProcessingContext
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.ConstantReference

/** Facade class names where an expression starts (`Cac` becomes `Cache`), with their namespace as type text. */
class FacadesCompletionProvider : CompletionProvider<CompletionParameters>() {
    private val facadeFqn = "\\Illuminate\\Support\\Facades\\Facade"

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val parent = parameters.position.parent
        // Any other parent, such as the name part of a member access, gets no facades.
        if (parent !is ConstantReference && parent !is ClassReference) return
        PhpIndex.getInstance(parameters.position.project).getAllSubclasses(facadeFqn).filter { !it.isAbstract }.forEach {
            // The lookup object is the class itself; for example
            // `\Illuminate\Support\Facades\Cache` is shown as `Cache` with
            // `\Illuminate\Support\Facades` beside it.
            result.addElement(LookupElementBuilder.create(it, it.name.orEmpty()).withTypeText(it.fqn.substringBeforeLast('\\')))
        }
    }
}

/*
 * Supplies model field and relation references for an array literal passed to `new Sequence(...)`,
 * but only when that sequence is itself an argument of a method call.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.wrappers.EloquentMethodClassWrapper

class EloquentFactorySequenceReferenceProvider : ArrayReferenceProvider {
    override fun process(
        target: CompletionTarget,
        arrayCreation: ArrayCreationExpression,
        type: ArrayReferenceType,
        result: MutableList<PsiReference>,
    ) {
        // The array's parent is the argument list, and that list's parent must be the new
        // expression.
        val newExpression = arrayCreation.parent?.parent as? NewExpression ?: return

        // Only the short class name is compared, so a class named Sequence in any namespace
        // matches.
        if (newExpression.classReference?.name != "Sequence") return

        val methodReference = (newExpression.parent as? ParameterList)?.parent as? MethodReference ?: return

        // Keys are checked for duplicates, lookups follow the reference type, and candidates come
        // from the wrapped enclosing method call.
        result.addAll(EloquentLiteralReferencesProvider.DEFAULT.getOneFieldOrRelationReferences(target, EloquentMethodClassWrapper(methodReference), ArrayKeysDuplicateFinder.INSTANCE, type.getLookupFactory()))
    }
}

package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentClassNameWrapper

/** The call that takes [array] as an argument, directly or as the result of a closure argument. */
internal fun callTaking(array: ArrayCreationExpression): MethodReference? {
    // An array that a closure returns is reached through that closure. Otherwise the array itself
    // is taken as the argument.
    val argument: PsiElement = array.returnedBy()?.takeIf { it.isClosure } ?: array
    // A closure argument may sit in an expression wrapper below the parameter list.
    val list = generateSequence(argument.parent) { it.parent }.take(2).firstOrNull { it is ParameterList }
    // Null for a function call or a `new`, which are not method references.
    return list?.parent as? MethodReference
}

/** Column keys for the legacy `$factory->define(M::class, fn)` and `$factory->state(M::class, 'name', [...] or fn)`. */
private fun legacyFactoryReference(target: CompletionTarget, array: ArrayCreationExpression, type: ArrayReferenceType, method: String): PsiReference? {
    // The closure or array must be an argument of a call with exactly this name.
    val call = callTaking(array)?.takeIf { it.name == method } ?: return null
    // Nothing is offered when the first argument gives no string value. The text is used as the
    // model name as written.
    val model = call.getParameter(0).getStringValue()?.value ?: return null
    return EloquentFieldReference(target, EloquentClassNameWrapper(Fqn(model), call.project), AllFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, type.getLookupFactory())
}

/** Keys of the array a legacy `$factory->define(Post::class, …)` closure returns: the model's fields. */
class EloquentFactoryReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // Only `define`. The state arrays are handled by the provider below with the same helper.
        legacyFactoryReference(target, arrayCreation, type, "define")?.let { result.add(it) }
    }
}

/** Keys of the attributes of a legacy `$factory->state(Post::class, 'admin', …)`: the model's fields. */
class EloquentFactoryStateReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        legacyFactoryReference(target, arrayCreation, type, "state")?.let { result.add(it) }
    }
}

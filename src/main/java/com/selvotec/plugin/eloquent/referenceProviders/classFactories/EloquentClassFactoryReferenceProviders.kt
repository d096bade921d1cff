/*
 * Completes the model's fields in class-based factories: the array `definition()` returns, and the
 * arrays given to `$this->state(...)`. Both providers find the enclosing class that extends the
 * framework's factory class. They then build a field reference whose wrapper asks EloquentFactory
 * for the model whenever its info is needed, using the index and settings of the factory's
 * project.
 */
package com.selvotec.plugin.eloquent.referenceProviders.classFactories

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.eloquent.referenceProviders.callTaking
import com.selvotec.plugin.eloquent.referenceProviders.returnedBy
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** A field of the model that the factory class holding [element] makes. */
private fun factoryModelField(target: CompletionTarget, element: PsiElement, type: ArrayReferenceType): PsiReference? {
    // The nearest enclosing class must extend the factory base class; anything else gives null.
    val factory = PsiTreeUtil.getParentOfType(element, PhpClass::class.java)
        ?.takeIf { isExtends(it, EloquentSpecificClasses.factoryFqn.value) } ?: return null
    // The wrapper stores no model. eloquentInfo() recomputes it from the factory class on each
    // call, so resolve and completion each look it up again.
    val wrapper = object : EloquentInfoWrapper() {
        override fun eloquentInfo() = EloquentFactory.getEloquentInfoFromFactoryClass(
            factory, PhpIndex.getInstance(factory.project), LaravelIdeaSettings.getInstance(factory.project))
    }
    // With the array-keys duplicate finder, keys already in the array are not offered again.
    return EloquentFieldReference(target, wrapper, AllFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, type.getLookupFactory())
}

/** Keys of the array a factory's `definition()` returns: the model's fields. */
class EloquentClassFactoryReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // Only a direct `return [...]` in `definition()` counts. A return inside a closure there
        // yields the closure, not a Method, and is ignored.
        val method = arrayCreation.returnedBy() as? Method ?: return
        if (method.name != "definition") return
        factoryModelField(target, method, type)?.let { result.add(it) }
    }
}

/** Keys of `$this->state([...])` in a factory, or of the array its closure returns: the model's fields. */
class EloquentClassFactoryStateReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // callTaking covers both `state([...])` and `state(fn () => [...])`.
        val call = callTaking(arrayCreation) ?: return
        // `state` on any receiver other than `$this` is not handled here.
        if (call.name != "state" || (call.classReference as? Variable)?.name != "this") return
        // The call is passed so the factory class search starts at the call site.
        factoryModelField(target, call, type)?.let { result.add(it) }
    }
}

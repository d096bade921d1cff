/*
 * Gives completion and navigation to the keys of an API resource's `toArray()` array by finding
 * the model the resource is named after. The provider checks that the array is returned by a
 * method called `toArray`. It maps the resource class to a model through JsonResources.model. It
 * then hands the key to the shared field-or-relation lookup, which picks a relation reference when
 * the model has a relation of that name.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.helpers.getAllEloquentModels
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.wrappers.PhpClassWrapper

object JsonResources {
    /**
     * Written fully qualified with a leading backslash, the form passed to isExtends.
     */
    const val jsonResourceFqn = "\\Illuminate\\Http\\Resources\\Json\\JsonResource"

    /** The model a resource wraps, by the `make:resource` naming: `PostResource` and `PostCollection` wrap `Post`. */
    fun model(resource: PhpClass): EloquentInfo? {
        if (!isExtends(resource, jsonResourceFqn)) return null
        // Suffixes are stripped in order. `PostResource` and `PostCollection` both give `Post`,
        // but `PostResourceCollection` gives `PostResource`, since `Resource` is tried first.
        val name = resource.name.orEmpty().removeSuffix("Resource").removeSuffix("Collection")
        // Matches on the short class name only, so the namespace is ignored and the first model of
        // that name found wins.
        return PhpIndex.getInstance(resource.project).getAllEloquentModels().firstOrNull { it.name == name }?.eloquentInfo()
    }
}

/** Keys of the array a resource's `toArray()` returns: a relation or a field of the model it wraps. */
class JsonResourceArrayKeysReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // An array returned from a closure gives a Function that is not a Method, and is skipped.
        val method = arrayCreation.returnedBy() as? Method ?: return
        // Any other method, or a `toArray` outside a class, gives no references.
        val resource = method.containingClass?.takeIf { method.name == "toArray" } ?: return
        val model = JsonResources.model(resource) ?: return
        result.addAll(EloquentLiteralReferencesProvider.DEFAULT.getOneFieldOrRelationReferences(target, PhpClassWrapper(model.realModelClass), ArrayKeysDuplicateFinder.INSTANCE, type.getLookupFactory()))
    }
}

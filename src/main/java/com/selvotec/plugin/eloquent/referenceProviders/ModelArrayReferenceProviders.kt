/*
 * Hooks model-specific arrays and array accesses to column, cast and event references. Each
 * provider first looks at the PSI around the array: the field it initialises, or the function it
 * is returned from via returnedBy. It then requires an enclosing class with Eloquent info before
 * adding a reference. The providers only append to the result list, so several may contribute to
 * the same array.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.eloquent.ArrayAccessReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.references.EloquentCastReference
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsWithoutFilterFetcher
import com.selvotec.plugin.eloquent.wrappers.PhpClassWrapper

/** Model properties whose values name relations (`with` also takes `rel:col,col`). */
val relationFields: Collection<String> = setOf("with", "withCount", "touches")

/** Model properties that list columns. */
val fieldFields: Collection<String> = setOf("hidden", "visible", "guarded")

/** The model class holding [element]; null outside a model. */
internal fun enclosingModel(element: PsiElement): PhpClass? =
    PsiTreeUtil.getParentOfType(element, PhpClass::class.java)?.takeIf { it.eloquentInfo() != null }

/** The function whose result [array] is: through `return`, or as an arrow function's body. */
internal fun ArrayCreationExpression.returnedBy(): Function? = when (val parent = parent) {
    is PhpReturn -> PsiTreeUtil.getParentOfType(parent, Function::class.java)
    is Function -> parent
    else -> null
}

/** The model method `casts()` returning [array]. */
private fun castsMethodModel(array: ArrayCreationExpression): PhpClass? =
    (array.returnedBy() as? Method)?.takeIf { it.name == "casts" }?.let { enclosingModel(it) }

/** Keys of the array `casts()` returns: any column of the model. */
class CastsMethodArrayKeysReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // Only a method literally named `casts` inside a model qualifies. An array returned by a
        // closure inside it does not.
        val model = castsMethodModel(arrayCreation) ?: return
        // The array-keys duplicate finder hides keys already present in this array.
        result.add(EloquentFieldReference(target, PhpClassWrapper(model), RealFieldsWithoutFilterFetcher, ArrayKeysDuplicateFinder.INSTANCE, type.getLookupFactory()))
    }
}

/** Values of `$casts` and of the array `casts()` returns: a cast name or class. */
class EloquentCastsFieldValueReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        val field = arrayCreation.parent as? Field
        // There are two ways in. An array that is a field's default must be a model's `$casts`;
        // any other array must be what a model's `casts()` method returns.
        val isCasts = if (field != null) field.name == "casts" && enclosingModel(field) != null else castsMethodModel(arrayCreation) != null
        // EloquentCastReference takes only the target, so it offers the same names whatever the
        // model.
        if (isCasts) result.add(EloquentCastReference(target))
    }
}

/** Keys of `$dispatchesEvents`: the model events. */
class EloquentDispatchesEventsReferenceProvider : ArrayReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // Only the field's own default array counts, and only in a class with Eloquent info.
        val field = arrayCreation.parent as? Field ?: return
        if (field.name != "dispatchesEvents") return
        val model = enclosingModel(field) ?: return
        result.add(ModelEventReference(target, model, type))
    }
}

/** A model event name; it goes to the model's static method that registers a listener for it (`created()`). */
private class ModelEventReference(private val target: CompletionTarget, private val model: PhpClass, private val type: ArrayReferenceType) :
    PsiReferenceBase<PsiElement>(target.element, target.defaultRange) {
    /**
     * The fixed list of event names that are offered and accepted; a name outside it never
     * resolves.
     */
    private val events = listOf(
        "retrieved", "creating", "created", "updating", "updated", "saving", "saved", "deleting", "deleted",
        "trashed", "forceDeleting", "forceDeleted", "restoring", "restored", "replicating",
    )

    /**
     * Resolves to the model's method named exactly as the event, for example `created` to
     * `created()`, or null if the model has none.
     */
    override fun resolve(): PsiElement? = target.contents.takeIf { it in events }?.let { model.findMethodByName(it) }

    override fun getVariants(): Array<Any> {
        val written = ArrayKeysDuplicateFinder.INSTANCE.findDuplicates(target)
        // Events already used as keys in this array are left out, so each event is offered once.
        return events.filter { it !in written }.map { type.getLookupFactory().create(it, target) }.toTypedArray()
    }
}

/**
 * `$attributes['first_name']` in a model, the raw attributes an `Attribute` closure receives, and
 * the keys of the array a `set` closure returns (`Attribute::make(set: fn ($v) => ['first_name' => …])`).
 */
class EloquentAttributesArrayReferenceProvider : ArrayReferenceProvider, ArrayAccessReferenceProvider {
    override fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>) {
        // Only arrays a closure returns qualify; the arrow function in `set: fn ($v) => [...]`
        // counts through returnedBy's Function branch.
        val closure = arrayCreation.returnedBy()?.takeIf { it.isClosure } ?: return
        // Takes the nearest method call above the closure. If another call sits between them, the
        // check below sees that one and stops.
        val call = PsiTreeUtil.getParentOfType(closure, MethodReference::class.java) ?: return
        // Accepts `Attribute::make(...)` or `Attribute::set(...)` by the short class name only, so
        // any class named Attribute matches.
        if (call.name !in setOf("make", "set") || (call.classReference as? ClassReference)?.name != "Attribute") return
        val model = enclosingModel(call) ?: return
        result.add(EloquentFieldReference(target, PhpClassWrapper(model), RealFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, type.getLookupFactory()))
    }

    override fun process(target: CompletionTarget, arrayAccess: ArrayAccessExpression, result: MutableList<PsiReference>) {
        // Any variable named `$attributes` inside a model counts, such as a closure's second
        // parameter in `get: fn ($value, $attributes) => …`; the check is by name only.
        if ((arrayAccess.value as? Variable)?.name != "attributes") return
        val model = enclosingModel(arrayAccess) ?: return
        // An empty duplicate finder, so every column is offered even if the same key is read
        // elsewhere.
        result.add(EloquentFieldReference(target, PhpClassWrapper(model), RealFieldsFetcher, EmptyDuplicateFinder.INSTANCE, SimpleLookupElementFactory.INSTANCE))
    }
}

/** `$this->attributes['title']` in a model: a column. */
class EloquentThisAttributesReferenceProvider : ArrayAccessReferenceProvider {
    override fun process(target: CompletionTarget, arrayAccess: ArrayAccessExpression, result: MutableList<PsiReference>) {
        val field = arrayAccess.value as? FieldReference ?: return
        // Only `$this->attributes` counts; the same property on any other receiver is ignored.
        if (field.name != "attributes" || (field.classReference as? Variable)?.name != "this") return
        val model = enclosingModel(arrayAccess) ?: return
        // Leaves the lookup factory at its default.
        result.add(EloquentFieldReference(target, PhpClassWrapper(model), RealFieldsFetcher, EmptyDuplicateFinder.INSTANCE))
    }
}

/*
 * Supplies PSI references for PHP string literals by looking at where each literal sits in the
 * syntax tree. A literal that is a class property's default value is matched on the property name
 * and gets at most one connection, view, field or relation reference. A literal inside an array is
 * passed to a list of delegate providers, picked by whether it is a plain list item, a hash key, a
 * hash value or an array-access index. Each delegate adds to one shared list for that call, so the
 * result holds the output of every provider in the chosen list, in list order.
 */
package com.selvotec.plugin.eloquent

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.contexts.EmptyCompletionContext
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget
import com.selvotec.plugin.common.completion.transformers.EmptyCompletionStringTransformer
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.eloquent.referenceProviders.CastsMethodArrayKeysReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentAttributesArrayReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentCastsFieldValueReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentDispatchesEventsReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentFactoryReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentFactorySequenceReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentFactoryStateReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentModelFieldsReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.EloquentThisAttributesReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.JsonResourceArrayKeysReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.classFactories.EloquentClassFactoryReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.classFactories.EloquentClassFactoryStateReferenceProvider
import com.selvotec.plugin.eloquent.referenceProviders.references.DatabaseConnectionStringValueReference
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.EloquentRelationReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.PhpClassWrapper
import com.selvotec.plugin.packages.filament.FilamentPackage
import com.selvotec.plugin.packages.filament.completion.FilamentParentResourceEloquentInfoWrapper
import com.selvotec.plugin.views.ViewReference
import com.lorlalin.plugin_pack.linkedListOf

class EloquentCustomReferenceProvider : PsiReferenceProvider() {
    /**
     * These providers serve both plain list items, passed with VALUE, and hash keys, passed with
     * KEY. Every one of them is called for each matching literal, in the order listed.
     */
    private val keyProviders = linkedListOf<ArrayReferenceProvider>(
            EloquentFactoryReferenceProvider(),
            EloquentFactoryStateReferenceProvider(),
            EloquentClassFactoryReferenceProvider(),
            EloquentClassFactoryStateReferenceProvider(),
            EloquentModelFieldsReferenceProvider(),
            EloquentDispatchesEventsReferenceProvider(),
            EloquentFactorySequenceReferenceProvider(),
            EloquentAttributesArrayReferenceProvider(),
            JsonResourceArrayKeysReferenceProvider(),
            CastsMethodArrayKeysReferenceProvider()
    )

    /**
     * Used only when the literal's grandparent is an ArrayAccessExpression, which is the index
     * position in a read like $model['name'].
     */
    private val arrayAccessProviders = linkedListOf<ArrayAccessReferenceProvider>(
            EloquentAttributesArrayReferenceProvider(),
            EloquentThisAttributesReferenceProvider(),
    )

    /**
     * Consulted only for the value side of a key => value pair, passed with KEY_VALUE.
     */
    private val keyValueProviders = linkedListOf(
            EloquentCastsFieldValueReferenceProvider(),
    )

    override fun getReferencesByElement(literal: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // Only string literals can carry these references; any other element gets the shared empty
        // array.
        if (literal !is StringLiteralExpression) return PsiReference.EMPTY_ARRAY

        val parent = literal.parent ?: return PsiReference.EMPTY_ARRAY

        // A Field parent means the literal is a property default, for example protected
        // $connection = 'mysql'.
        if (parent is Field) {
            val fieldName = parent.name
            when {
                // This name is matched case-sensitively, while "view" below also matches "View" or
                // "VIEW".
                fieldName == "connection" -> {
                    val target = PhpStringLiteralTarget(literal)
                    // The connection is resolved against the enclosing class, so a field with no
                    // containing class yields nothing.
                    val eloquentClass = parent.containingClass ?: return PsiReference.EMPTY_ARRAY
                    return arrayOf(DatabaseConnectionStringValueReference(target, PhpClassWrapper(eloquentClass)))
                }
                fieldName.equals("view", ignoreCase = true) -> {
                    return arrayOf(ViewReference(
                            context = EmptyCompletionContext(literal),
                            target = PhpStringLiteralTarget(literal),
                            lookupElementFactory = SimpleLookupElementFactory.INSTANCE,
                            combine = false,
                            transformer = EmptyCompletionStringTransformer.INSTANCE
                    ))
                }
                // Property names in stringFieldNames resolve to fields of the enclosing class,
                // which RealFieldsFetcher looks up.
                fieldName in stringFieldNames -> {
                    val target = PhpStringLiteralTarget(literal)
                    val eloquentClass = parent.containingClass ?: return PsiReference.EMPTY_ARRAY
                    return arrayOf(EloquentFieldReference(target, PhpClassWrapper(eloquentClass), RealFieldsFetcher, EmptyDuplicateFinder.INSTANCE))
                }
                // This case applies only when the Filament package exists and is enabled for the
                // project. A null instance or a disabled package falls through to the empty result
                // below.
                fieldName == "relationship" -> {
                    val filament = FilamentPackage.getInstance(literal.project)
                    if (filament?.enabled() == true) {
                        return arrayOf(EloquentRelationReference(
                                target = PhpStringLiteralTarget(literal),
                                wrapper = FilamentParentResourceEloquentInfoWrapper(literal)
                        ))
                    }
                }
            }

            // Any other property name, and a "relationship" field without Filament, ends here and
            // never reaches the array handling.
            return arrayOf()
        }


        // The grandparent picks the branch. For a list item ['a'] the code expects an
        // ArrayCreationExpression, for 'k' => 'v' an ArrayHashElement, and for $a['k'] an
        // ArrayAccessExpression.
        val array = parent.parent
        when (array) {
            is ArrayCreationExpression -> {
                val data = linkedListOf<PsiReference>()
                val target = PhpStringLiteralTarget(literal)
                for (provider in keyProviders) {
                    provider.process(target, array, ArrayReferenceType.VALUE, data)
                }
                return data.toTypedArray()
            }
            is ArrayHashElement -> {
                // Providers receive the enclosing array creation, so a hash element that is not
                // inside one yields nothing.
                val creation = array.parent ?: return PsiReference.EMPTY_ARRAY
                if (creation !is ArrayCreationExpression) return PsiReference.EMPTY_ARRAY

                // The key side is checked before the value side. A literal that is neither the key
                // nor the value of this element falls through to the empty result at the end.
                if (array.key == literal) {
                    val providerData = linkedListOf<PsiReference>()
                    val target = PhpStringLiteralTarget(literal)
                    for (provider in keyProviders) {
                        provider.process(target, creation, ArrayReferenceType.KEY, providerData)
                    }
                    return providerData.toTypedArray()
                }

                // Only the cast-style value providers run here, so values in other arrays get no
                // references.
                if (array.value == literal) {
                    val providerData = linkedListOf<PsiReference>()
                    val target = PhpStringLiteralTarget(literal)
                    for (provider in keyValueProviders) {
                        provider.process(target, creation, ArrayReferenceType.KEY_VALUE, providerData)
                    }
                    return providerData.toTypedArray()
                }
            }
            is ArrayAccessExpression -> {
                val providerData = linkedListOf<PsiReference>()
                val target = PhpStringLiteralTarget(literal)
                for (provider in arrayAccessProviders) {
                    provider.process(target, array, providerData)
                }
                return providerData.toTypedArray()
            }
        }

        // Reached for any other grandparent type, and for hash elements whose key and value both
        // differ from the literal.
        return PsiReference.EMPTY_ARRAY
    }
}

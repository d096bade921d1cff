/*
 * Adds references for entries of an array literal assigned directly to a property of a PHP class,
 * choosing behaviour by the property name. process picks a field fetcher, duplicate finder, lookup
 * factory and all-fields lookup for each recognised name, and two private helpers bundle them into
 * an EloquentFieldReference on a wrapped class. Names listed in relationFields get deep relation
 * and field references instead. Arrays nested deeper, or properties outside a class, add nothing.
 */
package com.selvotec.plugin.eloquent.referenceProviders

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.eloquent.ArrayReferenceProvider
import com.selvotec.plugin.eloquent.ArrayReferenceType
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.references.allFields.AllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.allFields.EmptyAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.allFields.SimpleValuesAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.fieldFetchers.EloquentFieldFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsWithoutFilterFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.VirtualFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.WithoutServiceFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.PhpClassWrapper

class EloquentModelFieldsReferenceProvider : ArrayReferenceProvider {
    override fun process(
        target: CompletionTarget,
        arrayCreation: ArrayCreationExpression,
        type: ArrayReferenceType,
        result: MutableList<PsiReference>,
    ) {
        // Only the property's own initializer passes, as in protected $fillable = ['name']; a
        // nested array fails this cast.
        val field = arrayCreation.parent as? Field ?: return
        val phpClass = field.containingClass ?: return
        val fieldName = field.getName()

        // The first matching branch wins; the appends, fillable and fieldFields branches need an
        // array value, while dates, casts and attributes accept keys or values.
        if (fieldName == "appends" && type == ArrayReferenceType.VALUE) {
            result.add(createVirtualFieldReference(target, phpClass, ArrayValuesDuplicateFinder.INSTANCE))
        } else if (fieldName == "dates") {
            // Dates offer real columns with service fields removed, plain lookups and no
            // all-fields lookup.
            result.add(createFieldReference(target, phpClass, ArrayValuesDuplicateFinder.INSTANCE, fieldFetcher = WithoutServiceFieldsFetcher(RealFieldsFetcher)))
        } else if (fieldName == "fillable" && type == ArrayReferenceType.VALUE) {
            // Same fetcher as dates, plus an extra lookup from
            // SimpleValuesAllFieldsLookupProvider.
            result.add(createFieldReference(target, phpClass, ArrayValuesDuplicateFinder.INSTANCE, allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE, fieldFetcher = WithoutServiceFieldsFetcher(RealFieldsFetcher)))
        } else if (relationFields.contains(fieldName)) {
            // This call can return several references, so addAll is used.
            result.addAll(EloquentLiteralReferencesProvider.DEFAULT.getDeepRelationsAndFieldsReferences(target, PhpClassWrapper(phpClass)))
        } else if (fieldFields.contains(fieldName) && type == ArrayReferenceType.VALUE) {
            result.add(createFieldReference(target, phpClass, ArrayValuesDuplicateFinder.INSTANCE, allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE))
        } else if (fieldName == "casts") {
            // Cast names are array keys, hence the key duplicate finder;
            // RealFieldsWithoutFilterFetcher supplies the columns, and lookups follow the
            // reference type.
            result.add(createFieldReference(target, phpClass, ArrayKeysDuplicateFinder.INSTANCE, type.getLookupFactory(),
                fieldFetcher = RealFieldsWithoutFilterFetcher))
        } else if (fieldName == "attributes") {
            // Same as casts but with the default RealFieldsFetcher.
            result.add(createFieldReference(target, phpClass, ArrayKeysDuplicateFinder.INSTANCE, type.getLookupFactory()))
        }
    }

    /**
     * The defaults give plain lookups, no all-fields lookup and real columns, so callers pass only
     * what differs.
     */
    private fun createFieldReference(
        target: CompletionTarget,
        phpClass: PhpClass,
        duplicateFinder: DuplicateFinder,
        lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
        allFieldsLookupProvider: AllFieldsLookupProvider = EmptyAllFieldsLookupProvider.INSTANCE,
        fieldFetcher: EloquentFieldFetcher = RealFieldsFetcher,
    ): EloquentFieldReference {
        return EloquentFieldReference(
            target,
            PhpClassWrapper(phpClass),
            fieldFetcher,
            duplicateFinder,
            lookupElementFactory,
            allFieldsLookupProvider,
        )
    }

    /**
     * Columns come from VirtualFieldsFetcher; the lookup factory and all-fields lookup are left to
     * EloquentFieldReference's own defaults.
     */
    private fun createVirtualFieldReference(
        target: CompletionTarget,
        phpClass: PhpClass,
        duplicateFinder: DuplicateFinder,
    ): EloquentFieldReference {
        return EloquentFieldReference(
            target,
            PhpClassWrapper(phpClass),
            VirtualFieldsFetcher,
            duplicateFinder,
        )
    }
}

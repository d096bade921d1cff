package com.selvotec.plugin.packages.filament.completion

import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.eloquent.references.EloquentFieldReference
import com.selvotec.plugin.eloquent.references.EloquentLiteralReferencesProvider
import com.selvotec.plugin.eloquent.references.EloquentRelationReference
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

/** What a string in a Filament class names on the model of its resource; nothing where no model is found. */
sealed class FilamentStringReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // The model is resolved before any reference is made. Strings in Filament classes with no
        // resource model stay plain text.
        val model = FilamentParentResourceEloquentInfoWrapper(target.element).takeIf { it.eloquentInfo() != null } ?: return emptyList()
        return references(context, target, model)
    }

    protected abstract fun references(context: CompletionContext, target: CompletionTarget, model: EloquentInfoWrapper): List<PsiReference>

    /** `title` or `author.name`: the relations, then a column or relation of the last one's model. */
    class RelationAndFields : FilamentStringReferences() {
        // For `author.name`, `author` is a relation of the resource's model. `name` is then a
        // column or relation of the model that `author` leads to.
        override fun references(context: CompletionContext, target: CompletionTarget, model: EloquentInfoWrapper): List<PsiReference> =
            EloquentLiteralReferencesProvider.DEFAULT.getRelationPathEndingWith(target, model) { last, related ->
                EloquentLiteralReferencesProvider.DEFAULT.getOneFieldOrRelationReferences(last, related, EmptyDuplicateFinder.INSTANCE, SimpleLookupElementFactory.INSTANCE)
            }
    }

    /** The relation of `relationship('author', …)`. */
    class Relations : FilamentStringReferences() {
        /**
         * One relation of the resource's model; the string is not split on dots.
         */
        override fun references(context: CompletionContext, target: CompletionTarget, model: EloquentInfoWrapper): List<PsiReference> =
            listOf(EloquentRelationReference(target, model))
    }

    /** The column of `relationship('author', 'name')`, on the model of the relation in the first argument. */
    class FieldFromFirstParameterRelation : FilamentStringReferences() {
        override fun references(context: CompletionContext, target: CompletionTarget, model: EloquentInfoWrapper): List<PsiReference> {
            // When the first argument is not a static string (a variable, say), no column can be
            // found.
            val relation = context.getParameter(0).getStaticStringValue() ?: return emptyList()
            // Columns are looked up on the model the relation leads to, not on the resource's
            // model.
            return listOf(EloquentFieldReference(target, model.related(listOf(relation)), RealFieldsFetcher, EmptyDuplicateFinder.INSTANCE))
        }
    }
}

/*
 * Resolves the relation string in a where-style call made on a variable inside a keyed array
 * entry, as in a join closure map. It climbs from the call's receiver variable to the enclosing
 * array entry and reads its key as a static relation name. It then checks that the model info from
 * the wrapper factory defines that relation, and only then asks the references provider for deep
 * relations ending in a field. Every failed step returns an empty list rather than null.
 */
package com.selvotec.plugin.packages.power_joins.references

import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper

class PowerJoinBuilderRelationReferences(
    private val wrapperFactory: (CompletionContext) -> EloquentInfoWrapper? = defaultEloquentWrapperFactory,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE,
    private val referencesProvider: PowerJoinLiteralReferencesProvider = PowerJoinLiteralReferencesProvider.DEFAULT
) : StringReferences {

    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // Only a variable receiver qualifies; any other receiver, or no method reference, gives no
        // references.
        val variable = context.methodReference?.classReference as? Variable ?: return emptyList()
        val entry = PsiTreeUtil.getParentOfType(variable, ArrayHashElement::class.java) ?: return emptyList()
        val referenceKey = entry.key.getStaticStringValue() ?: return emptyList()
        val wrapper = wrapperFactory(context) ?: return emptyList()
        // != true also rejects null info or relations; for example, key "posts" passes only when
        // the relations map contains "posts".
        if (wrapper.eloquentInfo()?.relations?.containsKey(referenceKey) != true) return emptyList()

        return referencesProvider.getDeepRelationsEndingInField(target, wrapper, lookupElementFactory)
    }
}

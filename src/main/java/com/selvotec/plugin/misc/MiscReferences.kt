/*
 * Supplies string references for the data_get family of helpers and for the subscribe method. The
 * data helpers offer fields of their first argument's type, and inside subscribe the strings refer
 * to methods of the current class. Each source is registered twice, once in a plain list and once
 * in an arrayed list.
 */
package com.selvotec.plugin.misc

import com.selvotec.plugin.common.helpers.getPublicFields
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodNameCondition
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.MethodCompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.references.CurrentClassMethodReferences
import com.selvotec.plugin.misc.classFields.ClassDeepArrayedFieldsCompletion
import com.selvotec.plugin.misc.classFields.ClassDeepFieldsCompletion
import com.lorlalin.plugin_pack.linkedListOf

object MiscReferences {
    /**
     * One condition is shared by both data-helper pairs, so the plain and arrayed completions fire
     * for the same five helpers and the same index 2.
     */
    private val dataGetCondition = functionParameterCondition(
        2,
        "data_get", "data_set", "data_fill", "data_forget", "data_has"
    )

    /**
     * Both field completions take their type from ClassDeepFieldsCompletion.getFirstParameterType,
     * list fields with getPublicFields and use a filter that accepts every field. The two method
     * lists repeat the same subscribe pair.
     */
    val references: StringInParameterListCompletion<StringReferences> = StringInParameterListCompletion(
        linkedListOf(
            CompletionPair(
                dataGetCondition,
                ClassDeepFieldsCompletion(
                    SimpleLookupElementFactory.INSTANCE,
                    ClassDeepFieldsCompletion.getFirstParameterType,
                    { it.getPublicFields() },
                    { true }
                )
            )
        ),
        linkedListOf(
            CompletionPair(
                dataGetCondition,
                ClassDeepArrayedFieldsCompletion(
                    SimpleLookupElementFactory.INSTANCE,
                    ClassDeepFieldsCompletion.getFirstParameterType,
                    { it.getPublicFields() },
                    { true }
                )
            )
        ),

        methodPairs = linkedListOf(
            MethodCompletionPair(ClassMethodNameCondition("subscribe"), CurrentClassMethodReferences())
        ),
        methodArrayPairs = linkedListOf(
            MethodCompletionPair(ClassMethodNameCondition("subscribe"), CurrentClassMethodReferences())
        )
    )
}

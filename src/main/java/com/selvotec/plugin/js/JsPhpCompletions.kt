/*
 * Defines the string completion rules for Vite asset paths in PHP. Two rules match: argument
 * position 1 of the function "vite_func", and argument position 1 of "content" or "asset" called
 * on the Vite facade. Both rules supply the same ViteAssetCompletionData.completion, so these call
 * sites offer the same suggestions.
 */
package com.selvotec.plugin.js

import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.js.completions.ViteAssetCompletionData
import com.lorlalin.plugin_pack.linkedListOf
import java.util.LinkedList

object JsPhpCompletions {
    /**
     * Each CompletionPair joins a call-site condition to the completion it enables; conditionAll
     * requires both the method-name and the facade condition to hold.
     */
    private val viteCompletion: LinkedList<CompletionPair<CommonStringCompletion>> = linkedListOf(
        CompletionPair(
            functionParameterCondition(1, "vite_func"),
            ViteAssetCompletionData.completion
        ),
        CompletionPair(
            conditionAll(
                methodParameterCondition(1, "content", "asset"),
                FacadeNameCondition("Vite")
            ),
            ViteAssetCompletionData.completion
        )
    )

    /**
     * The single rule list is passed as both constructor arguments, so both argument slots use the
     * same rules.
     */
    val completion: StringInParameterListCompletion<CommonStringCompletion> =
        StringInParameterListCompletion(viteCompletion, viteCompletion)
}

package com.selvotec.plugin.common.stringValues.functionStringValues

import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver

/** The string value of a call of one function, such as `env('KEY')`. */
interface FunctionStringValue {
    /**
     * Gets [resolver] and [depth] so the call's arguments resolve under the same depth limit.
     */
    fun get(function: FunctionReference, resolver: StringValueResolver, depth: Int): StringValue?
}

/*
 * Holds the Laravel request and response class names and one completion table that decides where
 * request field names, validation message keys and attribute keys are offered inside strings. Each
 * table entry pairs a condition on the call or on the enclosing class method with a completion
 * provider. The entries are grouped into the positional list arguments that
 * StringInParameterListCompletion receives.
 */
package com.selvotec.plugin.request

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodNameCondition
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.MethodCompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.request.fields.RequestAttributesKeysCompletion
import com.selvotec.plugin.request.fields.RequestFieldsCompletion
import com.selvotec.plugin.request.fields.RequestMessagesKeysCompletion
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Singleton with no mutable state; every value below is built once, when the object is first
 * accessed.
 */
object Request {
    /**
     * Both class names are written rooted, with a leading backslash, and are public so code
     * outside this object can use them.
     */
    val illuminateHttpRequestClassFqn = Fqn("\\Illuminate\\Http\\Request")
    val illuminateHttpResponseClassFqn = Fqn("\\Illuminate\\Http\\Response")
    /**
     * Kept as a compile-time string constant rather than an Fqn, unlike the two values above.
     */
    const val validatedInputClass="\\Illuminate\\Support\\ValidatedInput"
    /**
     * Method names whose arguments are completed as request fields. The set is reused in the
     * second group with whenFilled and safe added, so editing it changes both groups.
     */
    private val arrayParameterMethods = setOf(
        "only", "except", "all", "has", "exists", "missing", "hasAny", "filled", "anyFilled", "fill", "isNotFilled", "dd", "dump",
    )
    /**
     * Eleven positional arguments: three call-based groups, six null slots left unset, then two
     * groups keyed by the enclosing class method name. The first group matches the listed methods
     * on name alone, with no parameter index, plus the index-1 argument of the getter-style
     * methods and of the request() helper. merge, mergeIfMissing and replace sit in both the
     * second and third groups with different lookup factories. One call can therefore yield
     * array-key entries in one slot and plain entries in the other. The messages and attributes
     * pairs repeat the same way across the last two groups.
     */
    val completion: StringInParameterListCompletion<StringCompletion> =
        StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(MethodNameCondition(arrayParameterMethods), RequestFieldsCompletion()),
                CompletionPair(
                    methodParameterCondition(
                        1,
                        "get",
                        "offsetGet",
                        "set",
                        "input",
                        "query",
                        "json",
                        "post",
                        "boolean",
                        "file",
                        "hasFile",
                        "date",
                        "validated",
                        "whenHas",
                        "whenFilled",
                        "whenMissing",
                        "string",
                        "str",
                        "enum",
                        "enums",
                        "integer",
                        "float",
                        "collect",
                        "hasFile",
                    ),
                    RequestFieldsCompletion()
                ),
                CompletionPair(functionParameterCondition(1, "request"), RequestFieldsCompletion()),
            ),
            linkedListOf(
                CompletionPair(methodParameterCondition(1, arrayParameterMethods + listOf("whenFilled",  "safe")), RequestFieldsCompletion()),
                CompletionPair(
                    methodParameterCondition(
                        1,
                        "merge",
                        "mergeIfMissing",
                        "replace",
                    ),
                    RequestFieldsCompletion(ArrayKeyLookupElementFactory.INSTANCE)
                )
            ),
            linkedListOf(
                CompletionPair(
                    methodParameterCondition(
                        1,
                        "merge",
                        "mergeIfMissing",
                        "replace",
                    ),
                    RequestFieldsCompletion()
                )
            ),
            null,
            null,
            null,
            null,
            null,
            null,
            linkedListOf(
                MethodCompletionPair(ClassMethodNameCondition("messages"), RequestMessagesKeysCompletion(ArrayKeyLookupElementFactory.INSTANCE)),
                MethodCompletionPair(ClassMethodNameCondition("attributes"), RequestAttributesKeysCompletion(ArrayKeyLookupElementFactory.INSTANCE)),
            ),
            linkedListOf(
                MethodCompletionPair(ClassMethodNameCondition("messages"), RequestMessagesKeysCompletion(SimpleLookupElementFactory.INSTANCE)),
                MethodCompletionPair(ClassMethodNameCondition("attributes"), RequestAttributesKeysCompletion(SimpleLookupElementFactory.INSTANCE)),
            )
        )
}

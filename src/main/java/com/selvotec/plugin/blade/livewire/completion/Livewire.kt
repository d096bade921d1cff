/*
 * Builds the tables that tell the PHP editor which string literals in Livewire-related calls get
 * references and which get completion items. Each entry is a CompletionPair that joins a condition
 * with a provider. The condition is usually a method name plus an argument index, sometimes
 * narrowed by receiver class, variable name or facade. The provider produces references or
 * completions. The references table is a StringInParameterListCompletion built from several
 * positional lists, and the completion table is built from one list. One facade condition is built
 * first and shared by several entries, so both tables depend on it existing before them.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.RecursiveFacadeClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.VariableNameCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionFqnParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.validation.MultipleValidationRuleReferences
import com.selvotec.plugin.validation.SingleValidationRuleReferences
import com.selvotec.plugin.views.ViewsFileNameReferences
import com.lorlalin.plugin_pack.linkedListOf

import kotlin.collections.setOf

/**
 * As a Kotlin object, its properties are built once, on first access, in the order written.
 * livewireFacadeCondition must stay above references: if moved below, it would still be null while
 * references is constructed, and the test entries would receive null at run time even though the
 * type is non-null. The providers created here, such as LivewireComponentNameReferences and
 * ViewsFileNameReferences, are single instances held for the life of the object. Every lookup that
 * reaches them shares them.
 */
object Livewire {
    /**
     * Holds three fully qualified class names, written with the leading backslash PHP uses for
     * global names. It is never used alone. Every use in references joins it with conditionAll to
     * a test-method condition, at argument index 1 in the first list and index 2 in the second and
     * third. As a result, a test call on an unrelated class gets none of those suggestions. Adding
     * a class name here widens all of those entries at once.
     */
    val livewireFacadeCondition = RecursiveFacadeClassNameCondition(
            setOf(
                    "\\Livewire",
                    "\\Livewire\\Livewire",
                    "\\Livewire\\Volt\\Volt"
            )
    )

    /**
     * Each positional list groups pairs of one kind. The fourth slot is passed as null. The last
     * two slots hold ArrayKeyValueCompletionPair entries wrapping a Volt rules call at index 1
     * under TrueCondition.INSTANCE, with MultipleValidationRuleReferences in one and
     * SingleValidationRuleReferences in the other. Call names recur across lists with different
     * duplicate finders. For reset, only, pull and except on this, the first list uses
     * ParameterListDuplicateFinder and the second uses ArrayValuesDuplicateFinder. For fill, both
     * lists use ArrayKeysDuplicateFinder, adding ArrayKeyLookupElementFactory only in the second.
     * layout is matched for both component names and view names, so editing one entry means
     * checking the other.
     */
    val references: StringInParameterListCompletion<StringReferences> = StringInParameterListCompletion(
            linkedListOf(
                    CompletionPair(
                            conditionAny(methodParameterCondition(1, "assertSeeLivewire", "assertDontSeeLivewire", "layout"),
                                    conditionAll(methodParameterCondition(1, "test"), livewireFacadeCondition),
                                    conditionAll(methodParameterCondition(1, "livewire"), ResolvedClassNameCondition("InteractsWithLivewire")),
                                    conditionAll(methodParameterCondition(1, "__construct"), StaticClassFqnCondition("\\Livewire\\Attributes\\Layout")),
                            ),
                            LivewireComponentNameReferences(),
                    ),
                    CompletionPair(
                            methodParameterCondition(1,
                                    "set",
                                    "assertSet",
                                    "assertNotSet",
                                    "get",
                                    "assertPropertyWired"
                            ),
                            LivewireComponentParameterNameReferences()
                    ),
                    CompletionPair(
                            MethodNameCondition("assertHasErrors"),
                            LivewireComponentParameterNameReferences()
                    ),
                    CompletionPair(
                            methodParameterCondition(1, "call", "assertMethodWired", "assertMethodWiredToForm"),
                            LivewireComponentMethodNameReferences()
                    ),
                    // layout("[here]')
                    CompletionPair(
                            methodParameterCondition(1, "layout", "extends"),
                            ViewsFileNameReferences()
                    ),
                    CompletionPair(
                            functionFqnParameterCondition(
                                    1,
                                    "\\Livewire\\Volt\\layout",
                            ),
                            ViewsFileNameReferences(),
                    ),
                    CompletionPair(
                            NewClassFqnCondition.createWithParameter(
                                    1,
                                    "\\Livewire\\Attributes\\Layout",
                                    "\\Livewire\\Features\\SupportPageComponents\\Layout",
                            ),
                            ViewsFileNameReferences(),
                    ),
                    CompletionPair(
                            conditionAll(
                                    conditionAny(
                                            MethodNameCondition("reset", "only", "pull", "except"),
                                            methodParameterCondition(1, "hasProperty", "getPropertyValue")
                                    ),
                                    VariableNameCondition("this")
                            ),
                            LivewireCurrentComponentPropertyReferences(
                                    ParameterListDuplicateFinder.INSTANCE
                            )
                    ),
            ),
            linkedListOf(
                    CompletionPair(
                            conditionAll(
                                    methodParameterCondition(1,
                                            "reset",
                                            "only",
                                            "pull",
                                            "except"),
                                    VariableNameCondition("this")
                            ),
                            LivewireCurrentComponentPropertyReferences(
                                    ArrayValuesDuplicateFinder.INSTANCE
                            )
                    ),
                    CompletionPair(
                            conditionAll(
                                    methodParameterCondition(1,
                                            "fill"),
                                    VariableNameCondition("this")
                            ),
                            LivewireCurrentComponentPropertyReferences(
                                    ArrayKeysDuplicateFinder.INSTANCE,
                                    ArrayKeyLookupElementFactory.INSTANCE
                            )
                    ),
                    CompletionPair(
                            conditionAny(
                                    conditionAll(methodParameterCondition(2, "test"), livewireFacadeCondition),
                                    methodParameterCondition(1,
                                            "set",
                                            "fill")
                            ),
                            LivewireComponentParameterNameReferences(
                                    ArrayKeysDuplicateFinder.INSTANCE,
                                    ArrayKeyLookupElementFactory.INSTANCE
                            )
                    ),
                    CompletionPair(
                            methodParameterCondition(1,
                                    "assertHasErrors"),
                            LivewireComponentParameterNameReferences(
                                    ArrayValuesDuplicateFinder.INSTANCE,
                            )
                    ),
            ),
            linkedListOf(
                    CompletionPair(
                            conditionAll(
                                    methodParameterCondition(1,
                                            "fill"),
                                    VariableNameCondition("this")
                            ),
                            LivewireCurrentComponentPropertyReferences(
                                    ArrayKeysDuplicateFinder.INSTANCE
                            )
                    ),
                    CompletionPair(
                            conditionAny(
                                    conditionAll(methodParameterCondition(2, "test"), livewireFacadeCondition),
                                    methodParameterCondition(1,
                                            "set",
                                            "fill")
                            ),
                            LivewireComponentParameterNameReferences(
                                    ArrayKeysDuplicateFinder.INSTANCE
                            )
                    ),
            ),
            null,
            linkedListOf(
                    ArrayKeyValueCompletionPair(
                            TrueCondition.INSTANCE,
                            CompletionPair(
                                    functionFqnParameterCondition(1,
                                            "\\Livewire\\Volt\\rules",
                                    ),
                                    MultipleValidationRuleReferences()
                            )
                    ),
            ),
            linkedListOf(
                    ArrayKeyValueCompletionPair(
                            TrueCondition.INSTANCE,
                            CompletionPair(
                                    functionFqnParameterCondition(1,
                                            "\\Livewire\\Volt\\rules",
                                    ),
                                    SingleValidationRuleReferences()
                            )
                    ),
            )
    )

    /**
     * Pairs three call names at argument index 1 with completion providers rather than reference
     * providers. wire matches only when the receiver is a variable named attributes or resolves to
     * ComponentAttributeBag, so a wire call on any other object gets nothing from here. section
     * and slot match on the method name and index alone. Unlike references, this passes only the
     * first list to StringInParameterListCompletion, so these calls get no separate array-key,
     * array-value or rule entries from here. Another Blade helper needing string completion is
     * added as a further CompletionPair in this list.
     */
    val completion: StringInParameterListCompletion<StringCompletion> = StringInParameterListCompletion(
            linkedListOf(
                    CompletionPair(
                            conditionAll(
                                    methodParameterCondition(1, "wire"),
                                    conditionAny(
                                            VariableNameCondition("attributes"),
                                            ResolvedClassNameCondition("ComponentAttributeBag")
                                    )
                            ),
                            LivewireWireParametersCompletion()
                    ),
                    CompletionPair(
                            methodParameterCondition(1, "section"),
                            LivewireSectionMethodCompletion()
                    ),
                    CompletionPair(
                            methodParameterCondition(1, "slot"),
                            LivewireSlotMethodCompletion()
                    ),
            )
    )

}

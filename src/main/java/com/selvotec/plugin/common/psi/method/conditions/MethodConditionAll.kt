/*
 * Builds conjunctions of conditions. The MethodCondition overload delegates to
 * MethodConditionAll.create. ClassMethodConditionAll checks its conditions in order, stops at the
 * first refusal, and accepts when every condition accepts, including when the list is empty.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition

import java.util.LinkedList

fun conditionAll(vararg methodCondition: MethodCondition): MethodCondition = MethodConditionAll.create(methodCondition)
fun conditionAll(vararg methodCondition: ClassMethodCondition): ClassMethodCondition = ClassMethodConditionAll(LinkedList(methodCondition.toList()))

/** Accepts when every condition accepts. */
class ClassMethodConditionAll(private val collection: Collection<ClassMethodCondition>) : ClassMethodCondition {
    override fun accept(owner: com.jetbrains.php.lang.psi.elements.Function): Boolean = collection.all { it.accept(owner) }
}

/*
 * Builds disjunctions of conditions. The MethodCondition overloads return a single condition
 * unchanged instead of wrapping it, and otherwise wrap a copied list in MethodConditionAny. The
 * ClassMethodCondition overload always wraps its conditions, even when there is only one.
 */
package com.selvotec.plugin.common.psi.method.conditions

import com.jetbrains.php.lang.psi.elements.Function
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition

import java.util.LinkedList

fun conditionAny(vararg methodCondition: MethodCondition): MethodCondition {
    if (methodCondition.size == 1) {
        return methodCondition.first()
    }
    return MethodConditionAny(LinkedList(methodCondition.toList()))
}
fun conditionAny(methodCondition: List<MethodCondition>): MethodCondition {
    if (methodCondition.size == 1) {
        return methodCondition.first()
    }
    return MethodConditionAny(LinkedList(methodCondition))
}
fun conditionAny(vararg methodCondition: ClassMethodCondition): ClassMethodCondition {
    return ClassMethodConditionAny(LinkedList(methodCondition.toList()))
}

private class ClassMethodConditionAny(private val collection: Collection<ClassMethodCondition>): ClassMethodCondition {
    override fun accept(owner: Function): Boolean {
        // This is the same as any: for results [false, true] it stops at the second and returns
        // true, and an empty list gives false.
        return !collection.all { !it.accept(owner) }
    }
}

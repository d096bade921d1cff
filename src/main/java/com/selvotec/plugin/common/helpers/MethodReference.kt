/*
 * Walks chains of PHP method calls through their receivers and works out which class FQNs may own
 * a call. findParentCall and findFirstCall step from a call to the expression it is called on,
 * bounded by a depth counter. The FQN helpers take the name of a direct ClassReference, or infer
 * it from the type of a typed receiver, with deepTypesFetch choosing the deep type lookup. The two
 * JvmName functions expose the extension functions under plain names.
 */
package com.selvotec.plugin.common.helpers

import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.PhpTypedElement

/**
 * Find first parent call of method reference that satisfies condition
 */
fun MethodReference.findParentCall(depth: Int = 20, condition: (MethodReference) -> Boolean): MethodReference? {
    // Depth drops by one per step, so with the default of 20 at most 21 receivers are checked
    // before the search gives up with null.
    if (depth < 0) return null
    val parent = this.classReference as? MethodReference ?: return null
    if (condition(parent)) {
        return parent
    }
    return parent.findParentCall(depth - 1, condition)
}

fun MethodReference.findFirstCall(depth: Int = 20): PhpExpression? {
    if (depth < 0) return null
    // A receiver that is not a method call starts the chain and is returned as is: for
    // $a->b()->c(), starting at c passes b and returns $a.
    val parent = this.classReference as? MethodReference ?: return this.classReference
    return parent.findFirstCall(depth - 1)
}

inline fun <reified T> ParameterListOwner.getParameterAs(index: Int): T? {
    return this.getParameter(index) as? T
}

fun MemberReference.getPossibleClassFqnFromReference(deepTypesFetch: Boolean = false): List<String>? {
    val classReference = this.classReference
    if (classReference is ClassReference) {
        // A named class reference gives a one-element list, or null when it has no FQN.
        return classReference.fqn?.let { listOf(it) }
    }
    if (classReference is PhpTypedElement) {
        return classReference.getPossibleClassFqnFromTyped(deepTypesFetch)
    }
    return null
}

fun PhpTypedElement.getPossibleClassFqnFromTyped(deepTypesFetch: Boolean = false): List<String>? {
    val typeObject = this.type
    return (if (deepTypesFetch) {
        typeObject.getPossibleClassFqnListWithDeepTypeFetch(this.project).toList()
    } else {
        typeObject.getPossibleClassFqnList()
    })?.takeIf { it.isNotEmpty() }
}

fun ParameterListOwner.getOwnerPossibleClassFqn(deepTypesFetch: Boolean = false): List<String>? {
    // New expressions and attributes name their class directly, so only member references go
    // through type inference, and any other owner gives null.
    return when (this) {
        is MemberReference -> this.getPossibleClassFqnFromReference(deepTypesFetch)
        is NewExpression -> this.classReference?.fqn?.let { listOf(it) }
        is PhpAttribute -> this.classReference?.fqn?.let { listOf(it) }
        else -> null
    }
}

@JvmName("ownerPossibleClassFqn")
fun getOwnerPossibleClassFqn(owner: ParameterListOwner, deepTypesFetch: Boolean = false): List<String>? =
    owner.getOwnerPossibleClassFqn(deepTypesFetch)

@JvmName("possibleClassFqnFromTyped")
fun getPossibleClassFqnFromTyped(typed: PhpTypedElement, deepTypesFetch: Boolean = false): List<String>? =
    typed.getPossibleClassFqnFromTyped(deepTypesFetch)

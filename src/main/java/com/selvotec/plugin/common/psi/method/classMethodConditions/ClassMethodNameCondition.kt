/*
 * Accepts a function or method only when its name exactly matches one of the given names,
 * comparing case-sensitively.
 */
package com.selvotec.plugin.common.psi.method.classMethodConditions

import com.jetbrains.php.lang.psi.elements.Function

class ClassMethodNameCondition(private val methodNames: Set<String>): ClassMethodCondition {
    constructor(vararg methodNames: String): this(methodNames.toSet())

    override fun accept(owner: Function): Boolean = owner.name in methodNames
}

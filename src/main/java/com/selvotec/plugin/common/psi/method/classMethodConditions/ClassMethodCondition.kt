package com.selvotec.plugin.common.psi.method.classMethodConditions

import com.jetbrains.php.lang.psi.elements.Function

/** A rule's test of the method or function whose body holds a string. */
interface ClassMethodCondition {
    /**
     * The owner is the nearest enclosing Function, so a closure inside a method is the owner
     * rather than the method.
     */
    fun accept(owner: Function): Boolean
}

package com.selvotec.plugin.common.psi.method.classMethodConditions

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.isExtends

/** Accepts a method of a class that is or extends one of the classes [fqn]. */
class ClassParentCondition(private val fqn: Set<String>): ClassMethodCondition {
    constructor(vararg fqns: String): this(fqns.toSet())

    override fun accept(owner: Function): Boolean {
        // A function outside any class has no parent class and is rejected.
        val parentClass = PsiTreeUtil.getParentOfType(owner, PhpClass::class.java)
        return parentClass?.isExtends(fqn) ?: false
    }
}

package com.selvotec.plugin.eloquent.uglyHacks

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo

/** The model whose own code holds this `$this->x` or `static::x`/`self::x`; null for other receivers and classes. */
fun MemberReference.thisModel(): EloquentInfo? {
    val receiver = classReference
    // The receiver is compared by its text, so `parent::x` or a class named explicitly doesn't
    // count.
    val own = (receiver as? Variable)?.name == "this" || receiver is ClassReference && receiver.text in setOf("static", "self")
    // The nearest enclosing class decides. Outside any class, or in a class that isn't a model,
    // this gives null.
    return if (own) PsiTreeUtil.getParentOfType(this, PhpClass::class.java)?.eloquentInfo() else null
}

/*
 * Looks up Eloquent info for the class named in a PHP new expression, resolving it lazily on first
 * request and reusing the result, including a null one.
 */
package com.selvotec.plugin.eloquent.wrappers

import com.jetbrains.php.lang.psi.elements.NewExpression
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo

class NewClassWrapper(private val newExpression: NewExpression) : EloquentInfoWrapper() {
    private val cachedInfo: EloquentInfo? by lazy {
        val classReference = newExpression.classReference ?: return@lazy null
        classReference.fqn?.let {
            it.eloquentInfo(classReference.project)
        }
    }

    override fun eloquentInfo(): EloquentInfo? = cachedInfo
}

// Stand-in for the IntelliJ Platform's cached values: the stand-in computes each value anew when it
// is asked for, which is always up to date with the files it depends on.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.psi.PsiElement

fun interface CachedValueProvider<T> {
    fun compute(): Result<T>?

    class Result<T>(val value: T, vararg dependencyItems: Any)
}

interface CachedValue<T>

class CachedValuesManager private constructor() {
    companion object {
        private val instance = CachedValuesManager()

        @JvmStatic
        fun getManager(project: Project): CachedValuesManager = instance

        @JvmStatic
        fun <T> getCachedValue(element: PsiElement, key: Key<CachedValue<T>>, provider: CachedValueProvider<T>): T =
            instance.getCachedValue(element, key, provider, false)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getCachedValue(holder: UserDataHolder, key: Key<CachedValue<T>>, provider: CachedValueProvider<T>, trackValue: Boolean): T =
        provider.compute()?.value as T
}

package com.selvotec.plugin.common.stringValues

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

/** A string resolved from code, with the files whose change may change it. */
class StringValue(val value: String, val dependencies: List<VirtualFile>) {
    /**
     * Returns a new value and leaves this one's list as it is. Repeated files are not merged.
     */
    fun addDeps(deps: List<VirtualFile>): StringValue = StringValue(value, dependencies + deps)
}

/** Resolves an expression to its string value, following calls up to a depth. */
interface StringValueResolver {
    /**
     * Null means the value is not known statically.
     */
    fun recursiveGet(element: PsiElement?, depth: Int): StringValue?
}

/** A computed value with what it was computed from (files, PSI), for caches built on it. */
class ResultWithDependencies<T>(val value: T, val dependencies: Collection<Any>)

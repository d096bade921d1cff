// Stand-in for the IntelliJ Platform's computable.
package com.intellij.openapi.util

fun interface Computable<T> {
    fun compute(): T
}

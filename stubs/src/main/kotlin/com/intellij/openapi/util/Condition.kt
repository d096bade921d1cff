// Stand-in for the IntelliJ Platform's predicate interface.
package com.intellij.openapi.util

fun interface Condition<T> {
    fun value(t: T): Boolean
}

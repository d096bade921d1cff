// Stand-in for the IntelliJ Platform's consumer: takes one value.
package com.intellij.util

fun interface Consumer<T> {
    fun consume(t: T)
}

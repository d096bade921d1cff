// Stand-in for the IntelliJ Platform's disposable.
package com.intellij.openapi

fun interface Disposable {
    fun dispose()
}

// Stand-in for the IntelliJ Platform's disposer: a parent-to-children tree of disposables.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

object Disposer {
    private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()

    @JvmStatic
    fun register(parent: Disposable, child: Disposable) {
        synchronized(children) { children.getOrPut(parent) { mutableListOf() }.add(child) }
    }

    @JvmStatic
    fun dispose(disposable: Disposable) {
        // A child disposed alone stays listed, so disposing its parent disposes it again; the
        // IntelliJ Platform unlinks it from its parent.
        val own = synchronized(children) { children.remove(disposable) }.orEmpty()
        own.asReversed().forEach { dispose(it) }
        disposable.dispose()
    }
}

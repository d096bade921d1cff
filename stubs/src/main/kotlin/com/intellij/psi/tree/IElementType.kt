// Stand-in for the IntelliJ Platform's element type: a named kind of token or tree node.
package com.intellij.psi.tree

import com.intellij.lang.Language

open class IElementType(val debugName: String, val language: Language?) {
    override fun toString(): String = debugName
}

// Stand-in for the IntelliJ Platform's token set.
package com.intellij.psi.tree

class TokenSet private constructor(private val types: Set<IElementType>) {
    companion object {
        @JvmStatic
        fun create(vararg types: IElementType) = TokenSet(types.toSet())
    }

    fun contains(type: IElementType?): Boolean = type in types
}

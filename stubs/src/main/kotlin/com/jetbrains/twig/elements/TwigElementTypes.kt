// Stand-in for the Twig plug-in's element types: the node of a `{% … %}` tag.
package com.jetbrains.twig.elements

import com.intellij.psi.tree.IElementType
import com.jetbrains.twig.TwigLanguage

object TwigElementTypes {
    @JvmField val TAG = IElementType("TAG", TwigLanguage.INSTANCE)
}

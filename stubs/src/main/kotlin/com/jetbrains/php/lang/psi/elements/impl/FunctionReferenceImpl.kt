// Stand-in for the PHP plug-in's function call element: name(...) or $callable(...).
package com.jetbrains.php.lang.psi.elements.impl

import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.tree.IElementType
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.resolve.types.PhpType

class FunctionReferenceImpl(type: IElementType) : PhpReferenceImpl(type), FunctionReference {
    override fun nameNode(): PsiElement? =
        kids.takeWhile { it.isLeaf }.lastOrNull { it.elementType == PhpTokenTypes.IDENTIFIER }

    /** Null for $callable(...), whose callee is an expression (the first child). */
    override fun getName(): String? = nameNode()?.text

    override fun getFQN(): String? {
        val written = nameTokensText().takeIf { it.isNotEmpty() } ?: return null
        if (written.startsWith("\\")) return written
        importsOf(this).functions[written.lowercase()]?.let { return it }
        if (written.contains('\\')) return resolveClassName(this, written)
        val namespaced = namespaceOf(this) + written
        if (namespaced != "\\$written" && index.getFunctionsByFQN(namespaced).isNotEmpty()) return namespaced
        return "\\$written"
    }

    override fun getParameterList(): ParameterList? = childOf<ParameterList>()

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> =
        results(fqn?.let { index.getFunctionsByFQN(it) } ?: emptyList())

    /**
     * This stub resolves the callee at once and returns its declared return types, whereas the PHP
     * plug-in's getType gives a lazy #F signature that global type resolution completes.
     */
    override fun getType(): PhpType {
        val result = PhpType()
        multiResolve(false).forEach { (it.element as? Function)?.getLocalType(true)?.let(result::add) }
        return withProvidedTypes(this, result)
    }
}

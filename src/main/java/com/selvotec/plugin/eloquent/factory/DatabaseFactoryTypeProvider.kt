package com.selvotec.plugin.eloquent.factory

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4

/** Types the legacy `factory(M::class)->…->create()` as `M`, and as `M[]` with the collections when it makes many. */
class DatabaseFactoryTypeProvider : PhpTypeProvider4 {
    /**
     * Null for anything other than a method reference, or when DatabaseFactoryCall.create
     * recognises no factory call, so other providers decide the type.
     */
    override fun getType(element: PsiElement): PhpType? = (element as? MethodReference)?.let { DatabaseFactoryCall.create(it) }?.phpType
}

// Stand-in for the PHP plug-in's type inference hook: the types registered type providers give a call join its own.
package com.jetbrains.php.lang.psi.elements.impl

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider4

/** [type] with the types every registered provider gives [element]. */
internal fun withProvidedTypes(element: PsiElement, type: PhpType): PhpType =
    PhpTypeProvider4.EP_NAME.extensionList.fold(type) { result, provider -> result.add(provider.getType(element)) }

/*
 * Maps a PHP class, by its fully qualified name, or a Blade file to its component tag names
 * through the project's Blade component manager, turning an empty list into null so callers treat
 * both cases as having no tags.
 */
package com.selvotec.plugin.blade.refactoring

import com.intellij.psi.PsiElement
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.extension.settings.laravelSettings

fun getBladeComponentTagNames(element: PsiElement): List<String>? {
    return when (element) {
        is PhpClass -> (element.laravelSettings()?.bladeComponentManager?.getTagNamesForPhpClass(element.fqn))?.ifEmpty { null }
        is BladeFileImpl -> (element.laravelSettings()?.bladeComponentManager?.getTagNamesForViewFile(element))?.ifEmpty { null }
        else -> null
    }
}

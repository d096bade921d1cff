/*
 * Describes the call site where completion was requested. Subclasses report the called name, the
 * receiver expression, candidate class FQNs and the argument list, and the base reads the
 * project's settings once, when the object is built.
 */
package com.selvotec.plugin.common.completion

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

abstract class CompletionContext(
    @JvmField val project: Project,
    @JvmField val referenceElement: PsiElement?,
) {

    /**
     * Read eagerly during construction, so each context holds the settings instance for its
     * project.
     */
    @JvmField
    val settings: LaravelIdeaSettings = LaravelIdeaSettings.getInstance(project)


    abstract fun getName(): String?

    abstract fun getClassReference(): PhpTypedElement?

    abstract fun getMethodReference(): MethodReference?
    abstract fun isMethod(): Boolean

    abstract fun getPossibleClassFqn(deep: Boolean = true): List<String>?

    abstract fun getParameter(index: Int): PsiElement?
    abstract fun getParameterAmount(): Int

    abstract fun guessParameterIndex(): Int?
    abstract fun guessParameterName(): String?
}

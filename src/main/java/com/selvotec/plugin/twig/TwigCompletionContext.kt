package com.selvotec.plugin.twig

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** A string of a Twig template being completed or followed: its text leaf, project and settings. */
class TwigCompletionContext(@JvmField val element: PsiElement) {
    val project: Project get() = element.project
    /**
     * Looked up on each access rather than stored with the context.
     */
    val settings: LaravelIdeaSettings get() = LaravelIdeaSettings.getInstance(project)
}

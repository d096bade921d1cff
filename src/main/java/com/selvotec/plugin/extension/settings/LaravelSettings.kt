package com.selvotec.plugin.extension.settings

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionTarget

/** The settings of the project a completed string is in. */
fun laravelSettings(target: CompletionTarget): LaravelIdeaSettings = LaravelIdeaSettings.getInstance(target.element.project)

/** The settings of the element's project; null while the plug-in is off there. */
fun PsiElement.laravelSettings(): LaravelIdeaSettings? =
    LaravelIdeaSettings.getInstance(project).takeIf { !it.disabled() }

package com.selvotec.plugin.extension.settings

import com.intellij.psi.PsiElement

/** The settings of the element's project; null while the plug-in is off there. */
fun PsiElement.laravelSettings(): LaravelIdeaSettings? =
    LaravelIdeaSettings.getInstance(project).takeIf { !it.disabled() }

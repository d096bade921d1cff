package com.selvotec.plugin.common.completion.targets

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionTarget

/** A part of a string as a target of its own, e.g. `exists` in `required|exists:users`. */
class StringPartTarget(override val element: PsiElement, override val contents: String, override val defaultRange: TextRange) : CompletionTarget

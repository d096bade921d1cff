// Stand-in for the IntelliJ Platform's usage info: the element a usage is at.
package com.intellij.usageView

import com.intellij.psi.PsiElement

class UsageInfo(val element: PsiElement)

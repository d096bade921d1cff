// Stand-in for the IntelliJ Platform's white-space leaf.
package com.intellij.psi

interface PsiWhiteSpace : PsiElement

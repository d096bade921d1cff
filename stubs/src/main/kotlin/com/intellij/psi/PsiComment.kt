// Stand-in for the IntelliJ Platform's comment leaf.
package com.intellij.psi

interface PsiComment : PsiElement

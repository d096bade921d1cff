// Stand-in for the JavaScript plug-in's file type; the stand-in parses no JavaScript into it.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiFile

interface JSFile : PsiFile

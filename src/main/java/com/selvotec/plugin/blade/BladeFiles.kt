package com.selvotec.plugin.blade

import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.PhpFile

/** The PHP trees of a file's view provider: a Blade view's echoes, directives and PHP blocks. */
fun PsiFile.getAllPhpFiles(): List<PhpFile> = viewProvider.allFiles.filterIsInstance<PhpFile>()

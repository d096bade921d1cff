// Stand-in for the PHP plug-in's PHP file implementation: parses its text into the PHP tree on creation.
package com.jetbrains.php.lang.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiFileImpl
import com.jetbrains.php.lang.PhpLanguage
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.parser.PhpParser

class PhpFileImpl(project: Project, file: VirtualFile?, text: String) :
    PsiFileImpl(PhpElementTypes.FILE, project, file, text, PhpLanguage.INSTANCE), PhpFile {
    init {
        PhpParser.parseInto(this, text, 0, text.length, startInPhp = false)
        finishTree()
    }
}

// Stand-in for the Blade plug-in's file: the Blade/HTML tree of a .blade.php file; its view provider
// also holds one PHP tree of the file's PHP parts (echoes, directive arguments, PHP blocks).
package com.jetbrains.php.blade.psi

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileImpl
import com.intellij.psi.tree.IElementType
import com.jetbrains.php.blade.BladeLanguage
import com.jetbrains.php.blade.html.BladeHTMLLanguage
import com.jetbrains.php.blade.parser.BladeParser
import com.jetbrains.php.lang.PhpLanguage
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.parser.PhpParser
import com.jetbrains.php.lang.psi.PhpFile

class BladeFileImpl(project: Project, file: VirtualFile?, text: String) :
    PsiFileImpl(FILE, project, file, text, BladeLanguage.INSTANCE) {
    companion object {
        val FILE = IElementType("BLADE_FILE", BladeLanguage.INSTANCE)
    }

    init {
        BladeParser(text, this).parse()
        finishTree()
    }

    private var php: BladePhpFile? = null

    /** Built on first use, and again after an edit of the Blade text. */
    private val phpFile: PsiFile get() = php?.takeIf { it.text == text } ?: BladePhpFile(this).also { php = it }

    private val provider = object : FileViewProvider {
        override fun getAllFiles(): List<PsiFile> = listOf(this@BladeFileImpl, phpFile)

        // The HTML tags are in the Blade tree here.
        override fun getPsi(language: Language): PsiFile? = when (language) {
            BladeLanguage.INSTANCE, BladeHTMLLanguage.INSTANCE -> this@BladeFileImpl
            PhpLanguage.INSTANCE -> phpFile
            else -> null
        }
    }

    override fun getViewProvider(): FileViewProvider = provider
}

/** The PHP tree of a Blade file: its PHP parts parsed at their offsets in the whole text. */
private class BladePhpFile(private val blade: BladeFileImpl) :
    PsiFileImpl(PhpElementTypes.FILE, blade.project, blade.virtualFile, blade.text, PhpLanguage.INSTANCE), PhpFile {
    init {
        fun walk(node: PsiElementBase) {
            for (child in node.allChildren) {
                val range = child.textRange
                when (child.elementType) {
                    BladeParser.PHP_CODE -> PhpParser.parseInto(this, text, range.startOffset, range.endOffset, startInPhp = true)
                    BladeParser.PHP_BLOCK -> PhpParser.parseInto(this, text, range.startOffset, range.endOffset, startInPhp = false)
                    else -> walk(child)
                }
            }
        }
        walk(blade)
        finishTree()
        // The file spans the whole text, not only from its first PHP part to its last.
        setRange(0, blade.textLength)
    }

    override fun getOriginalFile(): PsiFile = blade.originalFile.viewProvider.getPsi(PhpLanguage.INSTANCE) ?: this
}

// Stand-in for the IntelliJ Platform's PSI file: the root of a tree, holding the file's text.
package com.intellij.psi.impl

import com.intellij.lang.Language
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.tree.IElementType

abstract class PsiFileImpl(
    type: IElementType,
    private val fileProject: Project,
    private val file: VirtualFile?,
    private var content: String,
    private val fileLanguage: Language,
) : PsiElementBase(type), PsiFile {
    /** The file this one is a completion copy of, if any. */
    var originalFileOf: PsiFile? = null

    init {
        setRange(0, content.length)
    }

    override val fileText: String get() = content
    override fun getProject(): Project = fileProject
    override fun getContainingFile(): PsiFile = this
    override fun getVirtualFile(): VirtualFile? = file
    override fun getOriginalFile(): PsiFile = originalFileOf ?: this
    /** The name of a file made from text, which has no file on disk yet. */
    var lightName: String? = null

    override fun getName(): String = file?.name ?: lightName ?: "dummy"
    override fun isDirectory(): Boolean = false
    override fun getLanguage(): Language = fileLanguage
    override fun getParent(): PsiDirectory? =
        file?.parent?.let { PsiManager.getInstance(fileProject).findDirectory(it) }

    override fun toString(): String = "${javaClass.simpleName}:$name"

    /** A file of one language is the only file of its view provider. */
    override fun getViewProvider(): FileViewProvider = object : FileViewProvider {
        // Each call builds a new provider, where IntelliJ keeps one per file.
        override fun getAllFiles(): List<PsiFile> = listOf(this@PsiFileImpl)
        override fun getPsi(language: Language): PsiFile? = this@PsiFileImpl.takeIf { language == it.language }
    }

    /**
     * Replaces [range] of the text as an edit of the file's document does: the tree keeps its
     * elements, the offsets after the edit move, and the file waits for [FileDocumentManager] to save it.
     */
    fun replaceText(range: TextRange, newText: String) {
        content = content.replaceRange(range.startOffset, range.endOffset, newText)
        shiftAfterEdit(range.startOffset, range.endOffset, newText.length - range.length)
        FileDocumentManager.getInstance().unsavedFiles.add(this)
    }

    /** Replaces the tree by that of the current text, keeping this file element. */
    fun reparse() {
        adoptChildrenOf(PsiManager.getInstance(fileProject).parse(fileProject, file, content) as PsiElementBase)
    }
}

/** Any file no stand-in language parses: one text leaf, or a leaf a word in SQL. */
class PsiPlainTextFileImpl(project: Project, file: VirtualFile?, text: String) :
    PsiFileImpl(PLAIN_TEXT_FILE, project, file, text, PlainTextLanguage.INSTANCE) {
    companion object {
        val PLAIN_TEXT_FILE = IElementType("PLAIN_TEXT_FILE", null)
        val PLAIN_TEXT = IElementType("PLAIN_TEXT", null)
    }

    init {
        // The SQL support gives a token at each word; other text is one leaf.
        val leaves = if (name.endsWith(".sql")) Regex("\\S+").findAll(text).map { it.range } else sequenceOf(text.indices)
        leaves.filter { !it.isEmpty() }.forEach { addChild(LeafPsiElement(PLAIN_TEXT).apply { setRange(it.first, it.last + 1) }) }
    }
}

class PlainTextLanguage private constructor() : Language("TEXT") {
    companion object {
        @JvmField
        val INSTANCE = PlainTextLanguage()
    }
}

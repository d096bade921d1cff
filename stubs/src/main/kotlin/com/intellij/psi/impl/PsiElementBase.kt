// Stand-in for the IntelliJ Platform's PSI tree: one node class that is both PSI element and AST
// node, with exact absolute offsets into its file's text. Parsers build trees of these.
package com.intellij.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.ReferenceProvidersRegistry
import com.intellij.psi.tree.IElementType

abstract class PsiElementBase(private val type: IElementType) : UserDataHolderBase(), PsiElement, ASTNode {
    private var parentNode: PsiElementBase? = null
    private val childNodes = ArrayList<PsiElementBase>()
    private var start = 0
    private var end = 0

    /** Leaves carry their range; composites take theirs from their children (see [finishTree]). */
    fun setRange(startOffset: Int, endOffset: Int) {
        start = startOffset
        end = endOffset
    }

    fun addChild(child: PsiElementBase) {
        child.parentNode = this
        childNodes.add(child)
    }

    val allChildren: List<PsiElementBase> get() = childNodes

    /** Takes [other]'s children and range in place of its own, as when its text is parsed anew. */
    fun adoptChildrenOf(other: PsiElementBase) {
        childNodes.clear()
        other.childNodes.toList().forEach(::addChild)
        setRange(other.start, other.end)
    }

    /** Computes composite ranges bottom-up once the parser has built the tree. */
    fun finishTree() {
        for (child in childNodes) child.finishTree()
        if (childNodes.isNotEmpty()) setRange(childNodes.first().start, childNodes.last().end)
    }

    /** Moves the offsets after the text in [from, to) was replaced by text [delta] chars longer. */
    fun shiftAfterEdit(from: Int, to: Int, delta: Int) {
        if (start >= to && start > from) start += delta
        if (end >= to) end += delta
        for (child in childNodes) child.shiftAfterEdit(from, to, delta)
    }

    /** The text of the file this tree belongs to. */
    protected open val fileText: String get() = (parentNode ?: error("detached element")).fileText

    open val isLeaf: Boolean get() = false

    override fun getElementType(): IElementType = type
    override fun getProject(): Project = containingFile!!.project
    override fun getContainingFile(): PsiFile? {
        var node: PsiElementBase = this
        while (node !is PsiFile) node = node.parentNode ?: return null
        return node
    }

    override fun getParent(): PsiElement? = parentNode
    override fun getChildren(): Array<PsiElement> = childNodes.filter { !it.isLeaf }.toTypedArray()
    override fun getFirstChild(): PsiElement? = childNodes.firstOrNull()
    override fun getLastChild(): PsiElement? = childNodes.lastOrNull()
    override fun getNextSibling(): PsiElement? = sibling(1)
    override fun getPrevSibling(): PsiElement? = sibling(-1)
    private fun sibling(delta: Int): PsiElementBase? {
        val siblings = parentNode?.childNodes ?: return null
        return siblings.getOrNull(siblings.indexOf(this) + delta)
    }

    override fun getTextRange(): TextRange = TextRange(start, end)
    override fun getStartOffset(): Int = start
    override fun getTextOffset(): Int = start
    override fun getTextLength(): Int = end - start
    override fun getText(): String = fileText.substring(start, end)
    override fun findElementAt(offset: Int): PsiElement? {
        val absolute = start + offset
        if (absolute < start || absolute >= end) return null
        val child = childNodes.firstOrNull { absolute >= it.start && absolute < it.end } ?: return this
        return child.findElementAt(absolute - child.start)
    }
    override fun getNode(): ASTNode = this
    override fun getPsi(): PsiElement = this
    override fun getTreeParent(): ASTNode? = parentNode
    override fun getLanguage(): Language = type.language ?: containingFile!!.language
    override fun getManager(): PsiManager = PsiManager.getInstance(project)
    override fun getReferences(): Array<PsiReference> = ReferenceProvidersRegistry.getReferencesFromProviders(this)
    override fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)

    override fun toString(): String = "${javaClass.simpleName}($type)"
}

/** A token of the tree. */
open class LeafPsiElement(type: IElementType) : PsiElementBase(type) {
    override val isLeaf: Boolean get() = true
}

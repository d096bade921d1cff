package com.selvotec.plugin.extension.intentions

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpReference
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.classNames.Fqn

/** Edits of PHP code made through the file's document, for intentions. */
object CodeEditUtil {
    /**
     * Four spaces. Besides the inserted text, the element lookup in getOrCreateConstructor depends
     * on its length.
     */
    private const val INDENT = "    "

    /** [base], or it followed by 2, 3, ... when the method's class already has a property of that name. */
    fun getUnusedFieldName(method: Method, base: String): String =
        unused(base, method.containingClass?.fields?.mapNotNull { it.name }.orEmpty().toSet())

    /** [base], or it followed by 2, 3, ... when the method already has a parameter or variable of that name. */
    fun getUnusedParameterName(method: Method, base: String): String =
        unused(base, (method.parameters.mapNotNull { it.name } + PsiTreeUtil.findChildrenOfType(method, Variable::class.java).mapNotNull { it.name }).toSet())

    /**
     * Counting starts at 2, never 1. With `x` and `x2` taken, the result is `x3`. The sequence
     * ends because [taken] is finite.
     */
    private fun unused(base: String, taken: Set<String>): String =
        generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base$it" }.first { it !in taken }

    /** `$this->name` for a property, else `$name`. */
    fun createVariable(project: Project, name: String, isField: Boolean): PhpReference =
        PhpPsiElementFactory.createFromText(project, PhpReference::class.java, if (isField) "\$this->$name;" else "\$$name;")!!

    /**
     * Rewrites `Facade::call()` to `$variable->call()` for the calls in [method] on the same class as
     * [classReference] that [accept] takes; the others stay static calls. The edit is left to the
     * commit of the declaration edit that follows, so the class and method the caller holds stay valid.
     */
    fun replaceClassReferenceWithVariable(method: Method, classReference: ClassReference, variable: PhpReference, accept: (MethodReference) -> Boolean) {
        // Only static calls whose class resolves to the same FQN as [classReference] are taken, so
        // aliases and `use` imports still match.
        val calls = PsiTreeUtil.findChildrenOfType(method, MethodReference::class.java).filter { call ->
            call.isStatic && (call.classReference as? ClassReference)?.fqn == classReference.fqn && accept(call)
        }
        val document = document(method)
        // From the last call back, so the offsets of the earlier ones stay as they are.
        for (call in calls.asReversed()) {
            // Not null: the filter above only kept calls whose class reference is a
            // ClassReference.
            val receiver = call.classReference!!.textRange
            // The `::` search starts after the receiver, relative to the call's text, then shifts
            // back to a document offset.
            val operator = call.text.indexOf("::", receiver.endOffset - call.textRange.startOffset) + call.textRange.startOffset
            // The receiver and `::` become `$var->`: `Cache::get()` becomes `$cache->get()`.
            document.replaceString(receiver.startOffset, operator + 2, variable.text + "->")
        }
    }

    /** The class's own constructor, else a new empty one at the top of its body. */
    fun getOrCreateConstructor(phpClass: PhpClass): Method? {
        // An existing constructor is returned as is; a parent's constructor does not count.
        phpClass.findOwnMethodByName("__construct")?.let { return it }
        val file = phpClass.containingFile
        // The body's `{` is searched after the class name, so braces before it are skipped. An
        // anonymous class with no name gives null.
        val bodyStart = phpClass.text.indexOf('{', (phpClass.nameIdentifier ?: return null).textRange.endOffset - phpClass.textRange.startOffset)
        if (bodyStart < 0) return null
        // The insertion point is just after the `{`.
        val offset = phpClass.textRange.startOffset + bodyStart + 1
        val document = document(phpClass)
        document.replaceString(offset, offset, "\n${INDENT}public function __construct()\n$INDENT{\n$INDENT}\n")
        // Committed so the PSI holds the new method before it is looked up.
        PsiDocumentManager.getInstance(file.project).commitDocument(document)
        // The inserted text starts with a newline and four spaces, so offset + 6 lands inside
        // `public` of the new method.
        return PsiTreeUtil.getParentOfType(file.findElementAt(offset + INDENT.length + 2), Method::class.java)
    }

    /** Adds `private Type $name` to the constructor's parameters. */
    fun addPromotedProperty(constructor: Method, type: Fqn, name: String) = addParameter(constructor, "private $type \$$name")

    /** Adds `Type $name` to the method's parameters. */
    fun addParameterToMethod(method: Method, type: Fqn, name: String) = addParameter(method, "$type \$$name")

    /** Appends [parameter] after the last parameter, or inside the empty `()`. */
    private fun addParameter(method: Method, parameter: String) {
        val document = document(method)
        val last = method.parameters.lastOrNull()
        if (last != null) {
            // The new parameter is inserted right after the last one, so a trailing comment or
            // default value stays before it.
            document.replaceString(last.textRange.endOffset, last.textRange.endOffset, ", $parameter")
        } else {
            // The `(` is searched after the method name, so it is the parameter list's and not one
            // in an attribute.
            val open = method.textRange.startOffset + method.text.indexOf('(', method.nameIdentifier!!.textRange.endOffset - method.textRange.startOffset)
            document.replaceString(open + 1, open + 1, parameter)
        }
        // Committed at once, so a second call sees the parameter added by the first.
        PsiDocumentManager.getInstance(method.project).commitDocument(document)
    }

    /**
     * The edits go through this document, not the PSI; callers commit it to see them in the tree.
     */
    private fun document(element: PsiElement): Document = PsiDocumentManager.getInstance(element.project).getDocument(element.containingFile)
}

// Stand-in for the PHP plug-in's PSI implementations: the element classes a parsed PHP tree is made of.
package com.jetbrains.php.lang.psi.elements.impl

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.ResolveResult
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.tree.IElementType
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.parser.PhpElementTypes as E
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.*
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor

// ---- tree helpers shared by the implementations ----

internal val PsiElement.kids: List<PsiElementBase> get() = (this as? PsiElementBase)?.allChildren ?: emptyList()
internal val PsiElement.treeParentElement: PsiElementBase? get() = (this as? PsiElementBase)?.treeParent as? PsiElementBase
internal val PsiElement.elementType: IElementType? get() = (this as? PsiElementBase)?.elementType
internal fun PsiElement.isTrivia(): Boolean = this is PsiWhiteSpace || this is PsiComment
internal fun PsiElement.ancestors(): Sequence<PsiElementBase> = generateSequence(treeParentElement) { it.treeParentElement }
internal inline fun <reified T> PsiElement.childOf(): T? = kids.firstOrNull { it is T } as T?
internal inline fun <reified T> PsiElement.childrenOf(): List<T> = kids.filterIsInstance<T>()
internal fun PsiElement.childOfType(type: IElementType): PsiElementBase? = kids.firstOrNull { it.elementType == type }
internal fun PsiElement.psiChildren(): List<PsiElementBase> = kids.filter { !it.isLeaf }
internal fun PsiElement.firstLeaf(type: IElementType): PsiElementBase? = kids.firstOrNull { it.isLeaf && it.elementType == type }
internal fun PsiElement.hasKeyword(word: String): Boolean = kids.any { it.isLeaf && it.elementType == PhpTokenTypes.keyword(word) }

/** The text of the name tokens (identifiers and backslashes) directly in this element. */
internal fun PsiElement.nameTokensText(): String = kids
    .takeWhile { it.isLeaf }
    .filter { it.elementType == PhpTokenTypes.IDENTIFIER || it.elementType == PhpTokenTypes.NAMESPACE_RESOLUTION || it.elementType == PhpTokenTypes.keyword("namespace") }
    .joinToString("") { it.text }

internal fun PsiElement.enclosingClass(): PhpClass? = ancestors().firstOrNull { it is PhpClass } as PhpClass?

/** The namespace of [element] as \A\B\ (\ for the global namespace). */
internal fun namespaceOf(element: PsiElement): String {
    val ns = element.ancestors().firstOrNull { it is PhpNamespaceImpl } as PhpNamespaceImpl? ?: return "\\"
    val name = ns.name
    return if (name.isNullOrEmpty()) "\\" else "\\$name\\"
}

/** The scalar names of PHP type declarations; the parser reads them as names, not class references. */
internal val scalarTypeNames = setOf(
    "int", "integer", "string", "bool", "boolean", "float", "double", "array", "callable", "iterable", "object",
    "mixed", "void", "null", "false", "true", "never",
)

/** With the PHPDoc-only ones. */
internal val scalarTypes = scalarTypeNames + setOf(
    "resource", "numeric", "scalar", "array-key", "class-string",
    "non-empty-string", "positive-int", "negative-int", "non-empty-array", "list", "non-empty-list", "\$this",
)

/** Resolves a class name written at [context] to its FQN through the use imports and the namespace. */
internal fun resolveClassName(context: PsiElement, name: String): String {
    if (name.isEmpty()) return name
    if (name.startsWith("\\")) return name
    val lower = name.lowercase()
    when (lower) {
        "self", "static", "\$this" -> return context.enclosingClass()?.fqn ?: "\\$name"
        "parent" -> return context.enclosingClass()?.superFQN ?: "\\$name"
    }
    if (lower.startsWith("namespace\\")) return namespaceOf(context) + name.substring("namespace\\".length)
    val first = name.substringBefore('\\')
    importsOf(context).classes[first.lowercase()]?.let { imported ->
        return if (first.length == name.length) imported else imported + name.substring(first.length)
    }
    return namespaceOf(context) + name
}

/** Resolves a type name (class name or scalar) written at [context]. */
internal fun resolveTypeName(context: PsiElement, name: String): String {
    val lower = name.lowercase()
    if (lower in scalarTypes && lower != "\$this") return lower
    return resolveClassName(context, name)
}

/** The use imports visible at an element: alias (lower case) to FQN. */
internal class Imports(val classes: Map<String, String>, val functions: Map<String, String>, val constants: Map<String, String>)

internal fun importsOf(context: PsiElement): Imports {
    val scope = context.ancestors().firstOrNull { it is PhpNamespaceImpl } as PhpNamespaceImpl?
    if (scope != null) return scope.imports
    val file = (context as? PhpFile) ?: context.ancestors().firstOrNull { it is PhpFile } as PhpFile?
        ?: return Imports(emptyMap(), emptyMap(), emptyMap())
    return synchronized(fileImports) { fileImports.getOrPut(file) { collectImports(file.kids) } }
}

/** File-level imports per file tree (trees are never changed, an edit makes a new one). */
private val fileImports = java.util.WeakHashMap<PhpFile, Imports>()

internal fun collectImports(statements: List<PsiElementBase>): Imports {
    val classes = HashMap<String, String>()
    val functions = HashMap<String, String>()
    val constants = HashMap<String, String>()
    for (useList in statements.filter { it.elementType == E.USE_LIST }) {
        for (use in useList.childrenOf<PhpUseImpl>()) {
            val key = use.name?.lowercase() ?: continue
            val target = when {
                use.isFunction -> functions
                use.isConstant -> constants
                else -> classes
            }
            target.putIfAbsent(key, use.fqn)
        }
    }
    return Imports(classes, functions, constants)
}

/** Types written in a TYPE element: class references resolved, scalars by name. */
internal fun declaredType(typeElement: PsiElement?): PhpType {
    typeElement ?: return PhpType.EMPTY
    val result = PhpType()
    fun walk(el: PsiElement) {
        for (child in el.kids) {
            when {
                child is ClassReference -> result.add(if (child.text.equals("static", ignoreCase = true)) "static" else child.fqn)
                child.isLeaf && child.elementType == PhpTokenTypes.IDENTIFIER -> result.add(child.text.lowercase())
                !child.isLeaf -> walk(child)
            }
        }
    }
    walk(typeElement)
    if (typeElement.kids.any { it.isLeaf && it.text == "?" }) result.add("null")
    return result
}

/** The doc comment right before [element] (only white space between). */
internal fun docCommentBefore(element: PsiElement): PhpDocComment? {
    var node: PsiElementBase = element as? PsiElementBase ?: return null
    // members of a field/constant group share the group's comment
    val parent = node.treeParentElement
    if (parent != null && (parent.elementType == E.CLASS_FIELDS || parent.elementType == E.CLASS_CONSTANTS)) node = parent
    val siblings = node.treeParentElement?.allChildren ?: return null
    var i = siblings.indexOf(node) - 1
    while (i >= 0) {
        val sibling = siblings[i]
        if (sibling is PhpDocComment) return sibling
        if (sibling !is PsiWhiteSpace) return null
        i--
    }
    return null
}

// ---- base classes ----

open class PhpPsiElementImpl(type: IElementType) : PsiElementBase(type), PhpPsiElement {
    override fun getFirstPsiChild(): PhpPsiElement? = kids.firstOrNull { !it.isLeaf && it is PhpPsiElement } as PhpPsiElement?

    override fun accept(visitor: PsiElementVisitor) {
        // In the shown code only method references and new expressions override this with their
        // own visit method. Every other element falls back to visitPhpElement here, including
        // classes, methods, fields and function calls. In the PHP plug-in, such elements call
        // their specific visitor methods, such as visitPhpClass, visitPhpMethod and
        // visitPhpFunctionCall.
        if (visitor is PhpElementVisitor) visitor.visitPhpElement(this) else visitor.visitElement(this)
    }
}

/** Any expression without an element class of its own (numbers, parentheses, closures, match, ...). */
open class PhpExpressionImpl(type: IElementType) : PhpPsiElementImpl(type), PhpExpression {
    override fun getType(): PhpType = when (elementType) {
        E.NUMBER -> PhpType().add(if (kids.any { it.elementType == PhpTokenTypes.FLOAT_LITERAL }) "float" else "int")
        E.PARENTHESIZED_EXPRESSION -> (firstPsiChild as? PhpTypedElement)?.type ?: PhpType.EMPTY
        E.CLOSURE -> PhpType().add("\\Closure")
        E.TERNARY_EXPRESSION -> PhpType().also { t ->
            psiChildren().drop(1).forEach { (it as? PhpTypedElement)?.type?.let(t::add) }
        }
        E.CAST_EXPRESSION -> kids.firstOrNull { it.elementType == PhpTokenTypes.CAST }?.let {
            val name = it.text.trim('(', ')', ' ', '\t').lowercase()
            PhpType().add(mapOf("integer" to "int", "boolean" to "bool", "double" to "float", "real" to "float", "binary" to "string")[name] ?: name)
        } ?: PhpType.EMPTY
        else -> PhpType.EMPTY
    }
}

class PhpReturnImpl(type: IElementType) : PhpPsiElementImpl(type), PhpReturn {
    override fun getArgument(): PsiElement? = firstPsiChild
}

class StringLiteralExpressionImpl(type: IElementType) : PhpPsiElementImpl(type), StringLiteralExpression {
    override fun getValueRange(): TextRange {
        val all = kids
        val text = text
        val first = all.firstOrNull() ?: return TextRange(0, 0)
        if (first.elementType == PhpTokenTypes.HEREDOC_START) {
            val start = first.textLength
            val endLeaf = all.lastOrNull { it.elementType == PhpTokenTypes.HEREDOC_END }
            var end = if (endLeaf != null) endLeaf.startOffset - startOffset else text.length
            if (end > start && text[end - 1] == '\n') end--
            if (end > start && text[end - 1] == '\r') end--
            return TextRange(start, maxOf(start, end))
        }
        if (text.isEmpty()) return TextRange(0, 0)
        val quote = text[0]
        val closed = text.length >= 2 && text.last() == quote
        return TextRange(1, if (closed) text.length - 1 else text.length)
    }

    override fun getContents(): String = valueRange.substring(text)

    override fun getType(): PhpType = PhpType().add("string")
}

class ArrayCreationExpressionImpl(type: IElementType) : PhpPsiElementImpl(type), ArrayCreationExpression {
    override fun getHashElements(): Iterable<ArrayHashElement> = childrenOf<ArrayHashElement>()
    /**
     * Every array literal gets the plain type array in this stub. The PHP plug-in also infers
     * element types from the values, for example int[] for [1, 2].
     */
    override fun getType(): PhpType = PhpType().add("array")
}

class ArrayHashElementImpl(type: IElementType) : PhpPsiElementImpl(type), ArrayHashElement {
    override fun getKey(): PhpPsiElement? = (childOfType(E.ARRAY_KEY) as PhpPsiElement?)?.firstPsiChild
    override fun getValue(): PhpPsiElement? = (childOfType(E.ARRAY_VALUE) as PhpPsiElement?)?.firstPsiChild
}

class ArrayAccessExpressionImpl(type: IElementType) : PhpPsiElementImpl(type), ArrayAccessExpression {
    override fun getValue(): PhpPsiElement? = firstPsiChild
    override fun getType(): PhpType {
        val arrayType = (value as? PhpTypedElement)?.type ?: return PhpType.EMPTY
        val result = PhpType()
        arrayType.types.filter { it.endsWith("[]") }.forEach { result.add(it.removeSuffix("[]")) }
        return result
    }
}

class ArrayIndexImpl(type: IElementType) : PhpPsiElementImpl(type), ArrayIndex

class AssignmentExpressionImpl(type: IElementType) : PhpPsiElementImpl(type), PhpExpression {
    val variable: PhpPsiElement? get() = firstPsiChild
    val value: PhpPsiElement? get() = psiChildren().drop(1).lastOrNull() as PhpPsiElement?
    override fun getType(): PhpType = (value as? PhpTypedElement)?.type ?: PhpType.EMPTY
}

class BinaryExpressionImpl(type: IElementType) : PhpPsiElementImpl(type), BinaryExpression {
    override fun getLeftOperand(): PsiElement? = kids.firstOrNull()?.takeIf { !it.isLeaf }
    override fun getOperation(): PsiElement? {
        val left = leftOperand
        return kids.dropWhile { it == left }.firstOrNull { it.isLeaf && !it.isTrivia() }
    }

    override fun getRightOperand(): PsiElement? {
        val op = operation ?: return null
        return kids.dropWhile { it != op }.drop(1).firstOrNull { !it.isLeaf && !it.isTrivia() }
    }

    override fun getType(): PhpType = when (operation?.text?.lowercase()) {
        "." -> PhpType().add("string")
        "==", "!=", "===", "!==", "<>", "<", ">", "<=", ">=", "&&", "||", "and", "or", "xor", "instanceof" -> PhpType().add("bool")
        "??" -> PhpType().also { t ->
            (leftOperand as? PhpTypedElement)?.type?.let(t::add)
            (rightOperand as? PhpTypedElement)?.type?.let(t::add)
        }
        else -> PhpType.EMPTY
    }
}

// ---- references ----

abstract class PhpReferenceImpl(type: IElementType) : PhpPsiElementImpl(type), PhpReference {
    /** The token holding the name, for the reference range. */
    protected open fun nameNode(): PsiElement? = null

    override fun getElement(): PsiElement = this
    override fun getRangeInElement(): TextRange {
        val node = nameNode() ?: return TextRange(0, textLength)
        return TextRange.from(node.textRange.startOffset - startOffset, node.textLength)
    }

    override fun getCanonicalText(): String = fqn ?: name ?: text
    override fun getNamespaceName(): String? = fqn?.let { it.substring(0, it.lastIndexOf('\\') + 1) }
    override fun resolve(): PsiElement? = multiResolve(false).firstOrNull()?.element
    override fun getReferences(): Array<PsiReference> = arrayOf(this)
    override fun getType(): PhpType = PhpType.EMPTY

    protected fun results(elements: Collection<PsiElement>): Array<ResolveResult> =
        elements.distinct().map { PsiElementResolveResult(it) }.toTypedArray()

    protected val index: PhpIndex get() = PhpIndex.getInstance(project)
}

class VariableImpl(type: IElementType) : PhpReferenceImpl(type), Variable {
    override fun nameNode(): PsiElement? = firstLeaf(PhpTokenTypes.VARIABLE)
    override fun getName(): String? = nameNode()?.text?.removePrefix("$")
    override fun getFQN(): String? = name
    override fun getNamespaceName(): String = "\\"
    override fun getNameIdentifier(): PsiElement? = nameNode()
    override fun getDocComment(): PhpDocComment? = null

    /** The parameter with this name of the function whose locals this variable is. */
    private fun parameter(): Parameter? = localScope(this)?.parameters?.firstOrNull { it.name == name }

    override fun getType(): PhpType {
        if (name == "this") return enclosingClass()?.let { PhpType().add(it.fqn) } ?: PhpType.EMPTY
        return localType(name ?: return PhpType.EMPTY, this)
    }

    /**
     * Only $this, which resolves to the enclosing class, and parameters resolve here, so any other
     * local variable gives no result in this stub. In the PHP plug-in, a local variable resolves
     * to the place where it is first assigned.
     */
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        if (name == "this") return results(listOfNotNull(enclosingClass()))
        return results(listOfNotNull(parameter()))
    }
}

/** The function (method, closure, arrow function) whose locals [element] sees; null at file top level. A closure's use list belongs to the outer one. */
internal fun localScope(element: PsiElement): Function? {
    val uses = element.treeParentElement?.takeIf { it.elementType == E.CLOSURE_USES }?.treeParentElement
    return element.ancestors().firstOrNull { it is Function && it !== uses } as Function?
}

/**
 * The type of local variable [name] at [at]: the parameter of that name, the assignments to it that stand before
 * (or are [at]'s own), `@var Type $name` comments before, `foreach (T[] as $name)`; a closure's use variables and an
 * arrow function's outer variables take the outer function's type.
 */
internal fun localType(name: String, at: PsiElementBase): PhpType {
    val scope = localScope(at)
    val result = PhpType()
    val parameter = scope?.parameters?.firstOrNull { it.name == name }
    parameter?.type?.let(result::add)
    val elements = ArrayList<PsiElementBase>()
    fun walk(e: PsiElement) {
        for (k in e.kids) if (!k.isLeaf) {
            elements.add(k)
            if (k !is Function && k !is PhpClass) walk(k)
        }
    }
    walk(scope ?: at.ancestors().lastOrNull() ?: at)
    for (e in elements) when {
        e is AssignmentExpressionImpl -> {
            val variable = e.variable as? Variable ?: continue
            if (variable.name == name && (variable === at || e.startOffset + e.textLength <= at.startOffset)) {
                (e.value as? PhpTypedElement)?.type?.let(result::add)
            }
        }
        e.startOffset >= at.startOffset -> {}
        e is PhpDocComment -> docTagTypes(e, "@var", name).forEach(result::add)
        e.elementType == E.FOREACH -> {
            val asIndex = e.kids.indexOfFirst { it.elementType == PhpTokenTypes.keyword("as") }
            if (asIndex < 0) continue
            val value = e.kids.drop(asIndex + 1).takeWhile { !(it.isLeaf && it.text == ")") }.lastOrNull { !it.isLeaf }
            if ((value as? Variable)?.name != name) continue
            (e.psiChildren().first() as? PhpTypedElement)?.type?.typesWithParametrisedParts
                ?.filter { it.endsWith("[]") }?.forEach { result.add(it.removeSuffix("[]")) }
        }
    }
    if (scope is PsiElementBase) {
        scope.childOfType(E.CLOSURE_USES)?.childrenOf<Variable>()?.firstOrNull { it.name == name }?.let { result.add(it.type) }
        if (parameter == null && scope.hasKeyword("fn")) result.add(localType(name, scope))
    }
    return result
}

/** The types of the [tag] tags (@param, @var) of [doc] that name variable [variable]. */
internal fun docTagTypes(doc: PhpDocComment?, tag: String, variable: String?): List<PhpType> =
    doc?.getTagElementsByName(tag)?.filter { it.firstLeaf(PhpDocTokenTypes.DOC_VARIABLE)?.text == "$$variable" }?.map { it.type } ?: emptyList()

class ClassReferenceImpl(type: IElementType) : PhpReferenceImpl(type), ClassReference {
    override fun nameNode(): PsiElement? = kids.lastOrNull { it.elementType == PhpTokenTypes.IDENTIFIER }
    override fun getName(): String? = nameNode()?.text
    override fun getFQN(): String? = nameTokensText().takeIf { it.isNotEmpty() }?.let { resolveClassName(this, it) }
    override fun getType(): PhpType = fqn?.let { PhpType().add(it) } ?: PhpType.EMPTY
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> =
        results(fqn?.let { index.getAnyByFQN(it) } ?: emptyList())
}

class ConstantReferenceImpl(type: IElementType) : PhpReferenceImpl(type), ConstantReference {
    override fun nameNode(): PsiElement? = kids.lastOrNull { it.elementType == PhpTokenTypes.IDENTIFIER }
    override fun getName(): String? = nameNode()?.text
    override fun getFQN(): String? {
        val written = nameTokensText().takeIf { it.isNotEmpty() } ?: return null
        if (written.startsWith("\\")) return written
        importsOf(this).constants[written.lowercase()]?.let { return it }
        return if (written.contains('\\')) namespaceOf(this) + written else "\\$written"
    }

    /**
     * Only true, false, null and the listed magic constants get a type in this stub. In the PHP
     * plug-in, a constant declared with define or const also takes the type of its value.
     */
    override fun getType(): PhpType = when (name?.lowercase()) {
        "true", "false" -> PhpType().add("bool")
        "null" -> PhpType().add("null")
        "__dir__", "__file__", "__class__", "__function__", "__method__", "__namespace__", "php_eol" -> PhpType().add("string")
        "__line__" -> PhpType().add("int")
        else -> PhpType.EMPTY
    }

    /**
     * Constant references never resolve in this stub, whereas the PHP plug-in resolves them to
     * their const or define declarations.
     */
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> = ResolveResult.EMPTY_ARRAY
}

/** Receiver types of a member access: the class of X::, new X, $this, self/static, or the receiver's type. */
internal fun receiverClassFqns(receiver: PsiElement?): List<String> {
    val typed = receiver as? PhpTypedElement ?: return emptyList()
    return typed.type.types.filter { it.startsWith("\\") }
}

abstract class MemberReferenceImpl(type: IElementType) : PhpReferenceImpl(type), MemberReference {
    override fun getClassReference(): PhpExpression? = kids.firstOrNull()?.let { it as? PhpExpression }

    /** The operator token: ->, ?-> or ::. */
    protected fun operator(): PsiElement? = kids.firstOrNull {
        it.elementType == PhpTokenTypes.ARROW || it.elementType == PhpTokenTypes.NULLSAFE_ARROW || it.elementType == PhpTokenTypes.SCOPE_RESOLUTION
    }

    override fun isStatic(): Boolean = operator()?.elementType == PhpTokenTypes.SCOPE_RESOLUTION

    override fun nameNode(): PsiElement? {
        val op = operator() ?: return null
        return kids.dropWhile { it != op }.drop(1).firstOrNull { !it.isTrivia() }
            ?.takeIf { it.elementType == PhpTokenTypes.IDENTIFIER || it.elementType == PhpTokenTypes.VARIABLE }
    }

    override fun getName(): String? = nameNode()?.text?.removePrefix("$")

    override fun getFQN(): String? {
        val name = name ?: return null
        val cls = receiverClassFqns(classReference).firstOrNull() ?: return null
        return "$cls.$name"
    }

    protected fun receiverClasses(): List<PhpClass> =
        receiverClassFqns(classReference).flatMap { index.getAnyByFQN(it) }
}

class MethodReferenceImpl(type: IElementType) : MemberReferenceImpl(type), MethodReference {
    override fun getParameterList(): ParameterList? = childOf<ParameterList>()

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        val name = name ?: return ResolveResult.EMPTY_ARRAY
        val found = ArrayList<PsiElement>()
        for (cls in receiverClasses()) {
            cls.findMethodByName(name)?.let(found::add) ?: docMembers<PhpDocMethodImpl>(cls, name, true).let(found::addAll)
        }
        return results(found)
    }

    /**
     * This stub resolves the method through the index right away and puts the receiver types in
     * place of static, $this and self. The PHP plug-in's getType instead returns a lazy #M
     * signature, which callers complete with global type resolution.
     */
    override fun getType(): PhpType {
        val result = PhpType()
        val receiverTypes = receiverClassFqns(classReference)
        for (target in multiResolve(false).mapNotNull { it.element as? Function }) {
            for (t in target.getLocalType(true).typesWithParametrisedParts) {
                if (t == "static" || t == "\$this" || t == "self") {
                    receiverTypes.forEach(result::add)
                    if (receiverTypes.isEmpty()) (target as? PhpClassMember)?.containingClass?.fqn?.let(result::add)
                } else result.add(t)
            }
        }
        return withProvidedTypes(this, result)
    }

    override fun accept(visitor: PsiElementVisitor) {
        if (visitor is PhpElementVisitor) visitor.visitPhpMethodReference(this) else visitor.visitElement(this)
    }
}

/** The @method ([T] PhpDocMethodImpl) or @property (PhpDocPropertyImpl) tags of a class and its supers with [name]. */
internal inline fun <reified T : PhpNamedElement> docMembers(cls: PhpClass, name: String, ignoreCase: Boolean): List<T> =
    classHierarchy(cls).flatMap { c -> c.docComment?.kids.orEmpty().flatMap { it.childrenOf<T>() } }
        .filter { it.name.equals(name, ignoreCase) }

/** The class, its traits, superclasses and interfaces (each once). */
internal fun classHierarchy(cls: PhpClass): List<PhpClass> {
    val seen = LinkedHashSet<PhpClass>()
    fun walk(c: PhpClass) {
        if (!seen.add(c)) return
        c.traits.forEach(::walk)
        c.superClass?.let(::walk)
        (c as? PhpClassImpl)?.directInterfaces()?.forEach(::walk)
    }
    walk(cls)
    return seen.toList()
}

class FieldReferenceImpl(type: IElementType) : MemberReferenceImpl(type), FieldReference {
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        val name = name ?: return ResolveResult.EMPTY_ARRAY
        val found = ArrayList<PsiElement>()
        for (cls in receiverClasses()) {
            cls.findFieldByName(name, false)?.let(found::add) ?: docMembers<PhpDocPropertyImpl>(cls, name, false).let(found::addAll)
        }
        return results(found)
    }

    /**
     * As with method calls, this stub reads the resolved fields' types at once, whereas the PHP
     * plug-in returns a lazy #P signature for a field reference.
     */
    override fun getType(): PhpType {
        val result = PhpType()
        multiResolve(false).forEach { (it.element as? PhpTypedElement)?.type?.let(result::add) }
        return result
    }
}

class ClassConstantReferenceImpl(type: IElementType) : MemberReferenceImpl(type), ClassConstantReference {
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        val name = name ?: return ResolveResult.EMPTY_ARRAY
        if (name.equals("class", ignoreCase = true)) return results(receiverClasses())
        return results(receiverClasses().mapNotNull { it.findFieldByName(name, true) })
    }

    override fun getType(): PhpType {
        if (name.equals("class", ignoreCase = true)) return PhpType().add("string")
        val result = PhpType()
        multiResolve(false).forEach { (it.element as? Field)?.let { f -> (f.defaultValue as? PhpTypedElement)?.type?.let(result::add) } }
        return result
    }
}

class NewExpressionImpl(type: IElementType) : PhpPsiElementImpl(type), NewExpression {
    override fun getClassReference(): ClassReference? = childOf<ClassReference>()
    override fun getParameterList(): ParameterList? = childOf<ParameterList>()
    override fun getType(): PhpType = classReference?.fqn?.let { PhpType().add(it) } ?: PhpType.EMPTY

    override fun accept(visitor: PsiElementVisitor) {
        if (visitor is PhpElementVisitor) visitor.visitPhpNewExpression(this) else visitor.visitElement(this)
    }
}

class PhpAttributeImpl(type: IElementType) : PhpPsiElementImpl(type), PhpAttribute {
    override fun getClassReference(): ClassReference? = childOf<ClassReference>()
    override fun getFQN(): String? = classReference?.fqn
    override fun getParameterList(): ParameterList? = childOf<ParameterList>()
}

// ---- declarations ----

abstract class PhpNamedElementImpl(type: IElementType) : PhpPsiElementImpl(type), PhpNamedElement {
    override fun getNameIdentifier(): PsiElement? = firstLeaf(PhpTokenTypes.IDENTIFIER)
    override fun getName(): String? = nameIdentifier?.text
    override fun getNamespaceName(): String = namespaceOf(this)
    override fun getFQN(): String? = name?.let { namespaceName + it }
    override fun getDocComment(): PhpDocComment? = docCommentBefore(this)
    override fun getType(): PhpType = PhpType.EMPTY

    /** The attributes of the #[...] lists directly in this element (for classes and methods). */
    fun getAttributes(): Collection<PhpAttribute> = kids.filter { it.elementType == E.ATTRIBUTES_LIST }.flatMap { it.childrenOf<PhpAttribute>() }
    fun getAttributes(fqn: String): Collection<PhpAttribute> {
        val wanted = "\\" + fqn.removePrefix("\\")
        return getAttributes().filter { it.fqn.equals(wanted, ignoreCase = true) }
    }

    /** The initializer after = (for parameters and fields). */
    protected fun initializer(): PsiElement? {
        val eq = kids.indexOfFirst { it.elementType == PhpTokenTypes.opASGN }
        if (eq < 0) return null
        return kids.drop(eq + 1).firstOrNull { !it.isLeaf }
    }

    /** The keyword modifiers (public, static, ...) of the MODIFIER_LIST in [holder]. */
    protected fun modifierWords(holder: PsiElement = this): Set<String> =
        holder.childOfType(E.MODIFIER_LIST)?.kids?.filter { it.isLeaf && !it.isTrivia() }?.map { it.text.lowercase() }?.toSet() ?: emptySet()

    protected fun modifierOf(words: Set<String>): PhpModifier {
        val access = when {
            "private" in words -> PhpModifier.Access.PRIVATE
            "protected" in words -> PhpModifier.Access.PROTECTED
            else -> PhpModifier.Access.PUBLIC
        }
        return PhpModifier(access, "static" in words)
    }
}

class PhpNamespaceImpl(type: IElementType) : PhpNamedElementImpl(type) {
    override fun getName(): String = nameTokensText().removePrefix("namespace").removePrefix("\\")
    override fun getFQN(): String = "\\" + name
    override fun getNamespaceName(): String = "\\"
    internal val imports: Imports by lazy { collectImports(childOfType(E.GROUP_STATEMENT)?.kids ?: emptyList()) }
}

class PhpUseImpl(type: IElementType) : PhpNamedElementImpl(type) {
    private fun list(): PsiElementBase? = treeParentElement

    /** The written name: the leaves before an as. */
    private fun writtenName(): String = kids.takeWhile { !(it.isLeaf && it.elementType == PhpTokenTypes.keyword("as")) }
        .filter { it.elementType == PhpTokenTypes.IDENTIFIER || it.elementType == PhpTokenTypes.NAMESPACE_RESOLUTION }
        .joinToString("") { it.text }

    /** For use A\{B, C}: the prefix A\ in the list before the brace. */
    private fun groupPrefix(): String {
        val siblings = list()?.kids ?: return ""
        val brace = siblings.indexOfFirst { it.elementType == PhpTokenTypes.chLBRACE }
        if (brace < 0 || brace > siblings.indexOf(this)) return ""
        return siblings.subList(0, brace)
            .filter { it.elementType == PhpTokenTypes.IDENTIFIER || it.elementType == PhpTokenTypes.NAMESPACE_RESOLUTION }
            .joinToString("") { it.text }
    }

    /** The alias after as, or null. */
    private fun aliasName(): String? {
        val asIndex = kids.indexOfFirst { it.isLeaf && it.elementType == PhpTokenTypes.keyword("as") }
        if (asIndex < 0) return null
        return kids.drop(asIndex + 1).firstOrNull { it.elementType == PhpTokenTypes.IDENTIFIER }?.text
    }

    override fun getName(): String? = aliasName() ?: writtenName().substringAfterLast('\\').takeIf { it.isNotEmpty() }
    override fun getNameIdentifier(): PsiElement? = kids.lastOrNull { it.elementType == PhpTokenTypes.IDENTIFIER }
    override fun getFQN(): String = "\\" + (groupPrefix() + writtenName()).removePrefix("\\").replace("\\\\", "\\")
    override fun getNamespaceName(): String = fqn.substring(0, fqn.lastIndexOf('\\') + 1)
    val isFunction: Boolean get() = hasKeyword("function") || list()?.hasKeyword("function") == true
    val isConstant: Boolean get() = hasKeyword("const") || list()?.hasKeyword("const") == true
}

class PhpClassImpl(type: IElementType) : PhpNamedElementImpl(type), PhpClass {
    private fun kindKeyword(): String? = kids.firstOrNull {
        it.isLeaf && it.elementType in listOf("class", "interface", "trait", "enum").map(PhpTokenTypes::keyword)
    }?.text?.lowercase()

    override fun getName(): String? = nameIdentifier?.text ?: if (isAnonymous) "class@anonymous" else null
    val isAnonymous: Boolean get() = treeParentElement is NewExpression
    override fun getType(): PhpType = fqn?.let { PhpType().add(it) } ?: PhpType.EMPTY
    override fun isInterface(): Boolean = kindKeyword() == "interface"
    override fun isTrait(): Boolean = kindKeyword() == "trait"
    override fun isAbstract(): Boolean = "abstract" in modifierWords() || isInterface

    private fun refsIn(type: IElementType): List<String> =
        childOfType(type)?.childrenOf<ClassReference>()?.mapNotNull { it.fqn } ?: emptyList()

    override fun getSuperFQN(): String? = if (isInterface) null else refsIn(E.EXTENDS_LIST).firstOrNull()
    override fun getInterfaceNames(): Array<String> =
        (if (isInterface) refsIn(E.EXTENDS_LIST) else refsIn(E.IMPLEMENTS_LIST)).toTypedArray()

    /** The FQNs of the used traits. */
    private fun traitNames(): List<String> =
        kids.filter { it.elementType == E.TRAIT_USE }.flatMap { it.childrenOf<ClassReference>() }.mapNotNull { it.fqn }

    private val phpIndex: PhpIndex get() = PhpIndex.getInstance(project)

    override fun getSuperClass(): PhpClass? {
        val fqn = superFQN ?: return null
        return phpIndex.getClassesByFQN(fqn).firstOrNull { it != this } ?: phpIndex.getAnyByFQN(fqn).firstOrNull { it != this }
    }

    internal fun directInterfaces(): List<PhpClass> = interfaceNames.flatMap { n -> phpIndex.getAnyByFQN(n).filter { it != this } }

    override fun getImplementedInterfaces(): Array<PhpClass> {
        val result = LinkedHashSet<PhpClass>()
        val seen = HashSet<PhpClass>()
        var cls: PhpClass? = this
        while (cls != null && seen.add(cls)) {
            (cls as? PhpClassImpl)?.directInterfaces()?.let(result::addAll)
            cls = cls.superClass
        }
        return result.toTypedArray()
    }

    override fun getTraits(): Array<PhpClass> = traitNames().flatMap { n -> phpIndex.getAnyByFQN(n).filter { it != this } }.toTypedArray()

    override fun getOwnMethods(): Array<Method> = childrenOf<Method>().toTypedArray()
    override fun findOwnMethodByName(name: String?): Method? = ownMethods.firstOrNull { it.name.equals(name, ignoreCase = true) }

    override fun getMethods(): Collection<Method> {
        val byName = LinkedHashMap<String, Method>()
        for (cls in classHierarchy(this)) {
            for (m in cls.ownMethods) byName.putIfAbsent(m.name?.lowercase() ?: continue, m)
        }
        return byName.values
    }

    override fun findMethodByName(name: String?): Method? {
        name ?: return null
        for (cls in classHierarchy(this)) cls.findOwnMethodByName(name)?.let { return it }
        return null
    }

    override fun getOwnFields(): Array<Field> {
        val result = ArrayList<Field>()
        for (child in kids) {
            when (child.elementType) {
                E.CLASS_FIELDS, E.CLASS_CONSTANTS -> result.addAll(child.childrenOf<Field>())
                E.ENUM_CASE -> result.add(child as Field)
                E.CLASS_METHOD -> if ((child as Method).name.equals("__construct", ignoreCase = true)) {
                    child.childOfType(E.FUNCTION_PARAMETERS)?.childrenOf<Field>()?.let(result::addAll)
                }
            }
        }
        return result.toTypedArray()
    }

    override fun getFields(): Collection<Field> {
        val result = LinkedHashMap<String, Field>()
        for (cls in classHierarchy(this)) {
            for (f in cls.ownFields) result.putIfAbsent((if (f.isConstant) "const " else "") + f.name, f)
        }
        return result.values
    }

    override fun findOwnFieldByName(name: String?, findConstant: Boolean): Field? =
        ownFields.firstOrNull { it.isConstant == findConstant && it.name == name }

    override fun findFieldByName(name: String?, findConstant: Boolean): Field? {
        for (cls in classHierarchy(this)) cls.findOwnFieldByName(name, findConstant)?.let { return it }
        return null
    }

}

open class FunctionImpl(type: IElementType) : PhpNamedElementImpl(type), Function {
    override fun isClosure(): Boolean = treeParentElement?.elementType == E.CLOSURE
    override fun getName(): String? = if (isClosure) "{closure}" else super.getName()
    override fun getParameters(): Array<Parameter> =
        childOfType(E.FUNCTION_PARAMETERS)?.childrenOf<Parameter>()?.toTypedArray() ?: emptyArray()

    override fun getLocalType(resolve: Boolean): PhpType {
        val result = PhpType().add(declaredType(childOfType(E.TYPE)))
        docComment?.let { doc -> PhpDocCommentImplHelpers.tagTypes(doc, "@return").forEach { result.add(it) } }
        return result
    }

    override fun getType(): PhpType = getLocalType(true)
}

class MethodImpl(type: IElementType) : FunctionImpl(type), Method {
    override fun getContainingClass(): PhpClass? = enclosingClass()
    override fun getFQN(): String? = containingClass?.fqn?.let { "$it.$name" }
    override fun getNamespaceName(): String = containingClass?.namespaceName ?: "\\"
    override fun getModifier(): PhpModifier = modifierOf(modifierWords())
    override fun isStatic(): Boolean = modifier.isStatic
    override fun getAccess(): PhpModifier.Access = modifier.access
}

open class ParameterImpl(type: IElementType) : PhpNamedElementImpl(type), Parameter {
    override fun getNameIdentifier(): PsiElement? = firstLeaf(PhpTokenTypes.VARIABLE)
    override fun getName(): String? = nameIdentifier?.text?.removePrefix("$")
    override fun getFQN(): String? = name
    override fun getNamespaceName(): String = "\\"
    override fun getDefaultValue(): PsiElement? = initializer()

    override fun getType(): PhpType {
        val result = PhpType().add(declaredType(childOfType(E.TYPE)))
        docTagTypes((treeParentElement?.treeParentElement as? Function)?.docComment, "@param", name).forEach(result::add)
        if (kids.any { it.elementType == PhpTokenTypes.ELLIPSIS }) return PhpType().also { t -> result.types.forEach { t.add("$it[]") } }
        return result
    }
}

/** A promoted constructor parameter: both a parameter and a field of the class. */
class PromotedFieldParameterImpl(type: IElementType) : ParameterImpl(type), Field {
    override fun getContainingClass(): PhpClass? = enclosingClass()
    override fun getModifier(): PhpModifier = modifierOf(modifierWords())
    override fun isConstant(): Boolean = false
    override fun getFQN(): String? = containingClass?.fqn?.let { "$it.$name" }
}

class FieldImpl(type: IElementType) : PhpNamedElementImpl(type), Field {
    override fun getNameIdentifier(): PsiElement? = firstLeaf(PhpTokenTypes.VARIABLE) ?: firstLeaf(PhpTokenTypes.IDENTIFIER)
    override fun getName(): String? = nameIdentifier?.text?.removePrefix("$")
    override fun getContainingClass(): PhpClass? = enclosingClass()
    override fun getFQN(): String? = containingClass?.fqn?.let { "$it.$name" }
    override fun getNamespaceName(): String = containingClass?.namespaceName ?: "\\"
    override fun isConstant(): Boolean = elementType != E.CLASS_FIELD
    override fun getDefaultValue(): PsiElement? = initializer()

    override fun getModifier(): PhpModifier {
        val group = treeParentElement
        val words = if (elementType == E.ENUM_CASE) modifierWords() else modifierWords(group ?: this)
        return modifierOf(words.let { if (isConstant) it + "static" else it })
    }

    override fun getType(): PhpType {
        if (elementType == E.ENUM_CASE) return containingClass?.fqn?.let { PhpType().add(it) } ?: PhpType.EMPTY
        val result = PhpType().add(declaredType(treeParentElement?.childOfType(E.TYPE)))
        docComment?.let { doc -> PhpDocCommentImplHelpers.tagTypes(doc, "@var").forEach { result.add(it) } }
        if (result.isEmpty && isConstant) (defaultValue as? PhpTypedElement)?.type?.let(result::add)
        return result
    }
}

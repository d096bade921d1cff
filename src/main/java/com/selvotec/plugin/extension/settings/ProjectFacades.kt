package com.selvotec.plugin.extension.settings

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.looksLikeARealClassFqn

/** The project's facades: their global aliases and the classes behind them. */
class ProjectFacades(private val settings: LaravelIdeaSettings) {
    private companion object {
        const val FACADE = "\\Illuminate\\Support\\Facades\\Facade"
        /**
         * Matched whole against namespaceName, so only facades directly in this namespace become
         * aliases; package and nested facades get none.
         */
        const val FRAMEWORK_FACADES = "\\Illuminate\\Support\\Facades\\"
        const val APPLICATION = "\\Illuminate\\Foundation\\Application"
    }

    /**
     * Global alias (`\Cache`) to facade class. The framework aliases each of its own facades by its
     * short name, so the aliases are its Facade subclasses.
     */
    val aliases: Map<String, String>
        get() = settings.phpIndex.getAllSubclasses(FACADE)
            .filter { !it.isAbstract && it.namespaceName == FRAMEWORK_FACADES }
            .associate { "\\" + it.name to it.fqn }

    /**
     * The classes behind facade [facadeFqn] with every class and interface they extend or
     * implement, those of their `@mixin` classes too (a manager such as the cache's forwards its
     * other calls to them), kept where [filter] accepts the class.
     */
    fun collectImplementedOrExtended(facadeFqn: String, filter: (PhpClass) -> Boolean): Collection<Fqn> {
        // Keyed by FQN and kept in first-visit order, so a class reached twice, as a shared
        // interface or a mixin cycle, is walked once.
        val found = LinkedHashMap<String, PhpClass>()
        fun visit(phpClass: PhpClass) {
            // The class is recorded before its parents are walked; a second visit returns here, so
            // cycles end.
            if (found.put(phpClass.fqn, phpClass) != null) return
            phpClass.superClass?.let(::visit)
            phpClass.implementedInterfaces.forEach(::visit)
            // Each `@mixin` type may name several classes, and each FQN may match several
            // declarations; all are walked.
            phpClass.docComment?.getTagElementsByName("@mixin")?.flatMap { it.type.types }
                ?.flatMap { settings.phpIndex.getAnyByFQN(it) }?.forEach(::visit)
        }
        // Every declaration of each accessor class is walked, not just the first.
        accessorClasses(facadeFqn).flatMap { settings.phpIndex.getAnyByFQN(it) }.forEach(::visit)
        // The filter runs after the walk, so a rejected class still leads to the classes it
        // extends.
        return found.values.filter(filter).map { Fqn(it.fqn) }
    }

    /**
     * What the facade's `getFacadeAccessor()` returns: a class (`Vite::class`), or a container key
     * (`'cache'`) that stands for the classes the framework's application aliases to it.
     */
    private fun accessorClasses(facadeFqn: String): List<String> {
        // The first declaration of the facade that has the method is used. Without one, nothing is
        // found and the list is empty.
        val accessor = settings.phpIndex.getAnyByFQN(facadeFqn).firstNotNullOfOrNull { it.findMethodByName("getFacadeAccessor") }
        // Only the first return statement in the method is read.
        return when (val returned = PsiTreeUtil.findChildOfType(accessor, PhpReturn::class.java)?.argument) {
            is ClassConstantReference -> listOfNotNull((returned.classReference as? ClassReference)?.fqn)
            is StringLiteralExpression -> containerAliases(returned.contents)
            else -> emptyList()
        }
    }

    /** The classes of `$key => [A::class, ...]` in the application's `registerCoreContainerAliases()`. */
    private fun containerAliases(key: String): List<String> {
        // Only a method declared in Application itself counts, not one it inherits.
        val method = settings.phpIndex.getClassesByFQN(APPLICATION).firstNotNullOfOrNull { it.findOwnMethodByName("registerCoreContainerAliases") }
        // The first entry whose key is this string is used; entries with other kinds of key are
        // passed over.
        val entry = PsiTreeUtil.findChildrenOfType(method, ArrayHashElement::class.java)
            .firstOrNull { (it.key as? StringLiteralExpression)?.contents == key } ?: return emptyList()
        return PsiTreeUtil.findChildrenOfType(entry.value, ClassConstantReference::class.java)
            .mapNotNull { (it.classReference as? ClassReference)?.fqn }.filter { it.looksLikeARealClassFqn() }
    }
}

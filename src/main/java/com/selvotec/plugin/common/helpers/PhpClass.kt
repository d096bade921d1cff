package com.selvotec.plugin.common.helpers

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** The class FQNs among the type's alternatives, without primitives; null when there are none. */
fun PhpType.getPossibleClassFqnList(): List<String>? =
    types.filter { it.looksLikeARealClassFqn() }.takeIf { it.isNotEmpty() }

/** Like [getPossibleClassFqnList], after the deferred parts of the type are resolved. */
fun PhpType.getPossibleClassFqnListWithDeepTypeFetch(project: Project): Iterable<String> =
    global(project).types.filter { it.looksLikeARealClassFqn() }

/** A class of real code, not one generated into an ide-helper file. */
val PhpClass.isReal: Boolean
    get() = containingFile?.name?.startsWith("_ide_helper") != true

/**
 * Builds a new Fqn from the class's FQN on each read.
 */
val PhpClass.fqnObject: Fqn
    get() = Fqn(fqn)

/** True when the class or any ancestor extends, implements or uses one of [fqns]. */
fun PhpClass.isExtendsOrImplementsOrUse(fqns: Set<String>): Boolean {
    // Stops cycles and repeats: an ancestor reached along several paths is visited once.
    val seen = mutableSetOf<String>()
    fun visit(phpClass: PhpClass): Boolean {
        // A class already seen answers false here; its answer counted where it was first visited.
        if (!seen.add(phpClass.fqn)) return false
        if (phpClass.fqn in fqns) return true
        // Interfaces and traits are followed as well as the superclass, each on to its own
        // ancestors.
        val parents = listOfNotNull(phpClass.superClass) + phpClass.implementedInterfaces + phpClass.traits
        return parents.any { visit(it) }
    }
    return visit(this)
}

/** True when one of [fqns] is the class itself or a superclass. */
fun PhpClass.isExtends(fqns: Set<String>): Boolean =
    generateSequence(this) { it.superClass }.take(50).any { it.fqn in fqns }

/** Call form of [isExtends] for one FQN. */
fun PhpClass.isExtends(fqn: String): Boolean = isExtends(setOf(fqn.getNormalizedNamespace()))

/** True for an element whose file lies outside the project's vendor folder. */
fun isNotInVendor(element: PsiElement, settings: LaravelIdeaSettings): Boolean {
    // An element with no file, or with no path inside the project, counts as outside the vendor
    // folder.
    val path = element.containingFile?.virtualFile?.let { settings.getInProjectPath(it) } ?: return true
    // A plain prefix test on the path text.
    return !path.startsWith(settings.vendorPathDir)
}

/** Call form of [isNotInVendor] on a class. */
fun PhpClass.isNotInVendor(settings: LaravelIdeaSettings): Boolean = isNotInVendor(this, settings)

/** Call form of [fqnObject]; its own JVM name keeps it apart from the property's getter. */
@JvmName("fqnObjectOf")
fun PhpClass.getFqnObject(): Fqn = fqnObject

/** The public methods the class declares. */
fun PhpClass.getPublicMethods(): Collection<Method> = methods.filter { it.access.isPublic }

/** Public instance properties, inherited ones included; constants and static ones are left out. */
fun PhpClass.getPublicFields(): Collection<Field> =
    fields.filter { !it.isConstant && it.modifier.isPublic && !it.modifier.isStatic }

package com.selvotec.plugin.common.helpers

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.eloquentInfo

/** The class types of the resolved type, generic parts and `[]` cut off: `User[]` and `Builder<User>` give `User`, `Builder`. */
fun PhpType.getConvertedTypes(project: Project, phpIndex: PhpIndex): List<String> =
    global(project).types.map { it.substringBefore('<').removeSuffix("[]") }.filter { it.looksLikeARealClassFqn() }.distinct()

/** A model's local scope: `scopePublished()` or a method with the Scope attribute. */
fun isEloquentScope(method: Method): Boolean {
    // A method with no name counts as empty and never matches the prefix.
    val name = method.name.orEmpty()
    // Longer than five, so a method named just `scope` does not count, while `scopeActive` does.
    val scope = (name.length > 5 && name.startsWith("scope")) || method.getAttributes(EloquentSpecificClasses.eloquentScopeAttributeFqn).isNotEmpty()
    // Either way, only methods of a class for which eloquentInfo gives a value count.
    return scope && method.containingClass?.eloquentInfo() != null
}

/** True when [fqn] is the class itself or a superclass. */
fun isExtends(phpClass: PhpClass, fqn: String): Boolean = phpClass.isExtends(setOf(fqn.getNormalizedNamespace()))

/** A real class of the project's own files or its vendor folder, not one of the IDE's bundled declarations. */
val PhpClass.isRealAndNotStub: Boolean
    get() = isReal && containingFile?.virtualFile?.let { VfsUtilCore.isAncestor(project.baseDir, it, false) } == true

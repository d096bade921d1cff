package com.selvotec.plugin.extension.intentions.convert_facades

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import icons.LaravelIcons
import javax.swing.Icon

/** A class or interface that can be injected in place of a facade. */
data class FacadeDependency(val fqn: Fqn, val type: DependencyInjectionType)

/** Where the injected dependency goes. */
enum class DependencyPlacement { CONSTRUCTOR, METHOD }

/** The kind of an injected type; interfaces are offered before classes. */
enum class DependencyInjectionType(val icon: Icon) {
    /**
     * Declared first, so INTERFACE has the lower ordinal.
     */
    INTERFACE(LaravelIcons.phpInterface),
    CLASS(LaravelIcons.phpClass);

    /** Accepts the classes of this kind. */
    fun collectionFilter(): (PhpClass) -> Boolean = { it.isInterface == (this == INTERFACE) }
}

/*
 * Maps between PHP classes under one configured namespace and Livewire component names. Names come
 * from the subclasses of the component class in the PHP index whose FQN lies under the prefix.
 * Sources go the other way, turning a name into a class path.
 */
package com.selvotec.plugin.blade.livewire.models

import com.intellij.psi.PsiElement
import com.selvotec.plugin.blade.components.getBladeComponentNameFromClassPath
import com.selvotec.plugin.blade.components.getClassPathFromBladeComponentName
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Component classes under one namespace, named by their path in kebab case:
 * `App\Livewire\Posts\ShowPost` is `posts.show-post`.
 */
class LivewireClassNamespaceRoot(
    private val settings: LaravelIdeaSettings,
    private val namespace: String,
    classNamespace: String,
) : LivewireComponentRoot {
    /**
     * Trimming, then wrapping, gives one form whatever the config wrote: "App\Livewire\" and
     * "\App\Livewire" both give "\App\Livewire\".
     */
    private val classPrefix = "\\" + classNamespace.trim('\\') + "\\"

    /**
     * Empty for the default root; otherwise names read "pkg::name".
     */
    private val namespacePrefix = if (namespace.isEmpty()) "" else "$namespace::"

    override fun getAllComponents(): List<String> =
        settings.phpIndex.getAllSubPhpClasses(LivewireSettings.componentClass).mapNotNull { getComponentNameFromFqn(it.fqn) }

    /** `posts.show-post` is the class `Posts\ShowPost`, else the folder's `Posts\ShowPost\Index`. */
    override fun getComponentSources(namespace: String, name: String): List<PsiElement> {
        // A root serves only its own namespace, so a request for another returns nothing.
        if (namespace != this.namespace) return emptyList()
        val fqn = classPrefix + getClassPathFromBladeComponentName(name)
        return settings.phpIndex.getClassesByFQN(fqn).ifEmpty { settings.phpIndex.getClassesByFQN("$fqn\\Index") }.toList()
    }

    override fun getComponentNameFromFqn(fqn: String): String? {
        // Classes outside the prefix belong to another root; null lets LivewireComponentRoots try
        // the next one.
        if (!fqn.startsWith(classPrefix)) return null
        return namespacePrefix + getBladeComponentNameFromClassPath(fqn.removePrefix(classPrefix))
    }

    /** Class components are found by class, never by view. */
    override fun getComponentNameFromViewFile(viewPath: String): String? = null
}

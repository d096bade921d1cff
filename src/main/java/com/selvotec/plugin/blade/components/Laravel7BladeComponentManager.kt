package com.selvotec.plugin.blade.components

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.parameters.BladeViewParameters
import com.selvotec.plugin.blade.components.parameters.KebabCaseViewParametersDecorator
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.SingleColonNamespacedBladeComponentTag
import com.selvotec.plugin.common.composer.getPsr4Folder
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ViewFile

/** A class name's segment as a tag's: `TextInput` gives `text-input`, as the framework's kebab case. */
fun getBladeTagNameFromClass(segment: String): String = segment.replace(Regex("(.)(?=[A-Z])"), "$1-").lowercase()

/** A class path relative to a component namespace as a component name: `Forms\TextInput` is `forms.text-input`. */
fun getBladeComponentNameFromClassPath(path: String): String = path.split('\\').joinToString(".", transform = ::getBladeTagNameFromClass)

/** The reverse of [getBladeComponentNameFromClassPath]: `forms.text-input` is `Forms\TextInput`. */
fun getClassPathFromBladeComponentName(name: String): String = name.split('.').joinToString("\\") { segment ->
    segment.split('-').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
}

/**
 * The framework's `<x-…>` components: classes under the component namespaces and anonymous views
 * under the component roots of the dynamic config. A class and its view share one tag.
 */
class Laravel7BladeComponentManager(settings: LaravelIdeaSettings) : BladeComponentManager(settings) {
    /**
     * Read on every use, so a changed prefix setting takes effect without rebuilding the manager.
     */
    private val prefix get() = settings.state.bladeComponentTagPrefix

    /**
     * Any name with the prefix is claimed, whether or not a class or view backs it.
     */
    override fun isBladeComponentTagName(name: String) = name.startsWith(prefix)

    override fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> {
        // A namespace whose PSR-4 folder is not found in the project adds no class names.
        val classNames = settings.dynamicConfig.bladeComponentPhpNamespaces.flatMap { settings.getPsr4Folder(it.namespace)?.let(settings::getProjectFile)?.let(::getClassComponentNames).orEmpty() }
        // A class and an anonymous view with one name give a single tag. With the prefix `x-`,
        // `forms.text-input` becomes `x-forms.text-input`.
        return (classNames + views().map { it.name }).distinct().map { SingleColonNamespacedBladeComponentTag(prefix + it) }
    }

    /** The classes first, then the views, as the framework looks for a class before a view. */
    override fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement> {
        if (!name.startsWith(prefix)) return emptyList()
        val component = name.substring(prefix.length)
        // With the prefix `x-`, `x-forms.text-input` is looked up as `Forms\TextInput` under each
        // component namespace.
        val className = getClassPathFromBladeComponentName(component)
        val classes = settings.dynamicConfig.bladeComponentPhpNamespaces.flatMap { settings.phpIndex.getClassesByFQN("${it.namespace}\\$className") }
        val psiManager = PsiManager.getInstance(settings.project)
        // Views whose file cannot be opened as a PSI file are dropped.
        return classes + views().filter { it.name == component }.mapNotNull { psiManager.findFile(it.file) }
    }

    /**
     * `removePrefix` returns the name unchanged when the class is outside a namespace, and the
     * check drops that case. So `\App\View\Components\Forms\TextInput` under
     * `\App\View\Components` gives `x-forms.text-input`.
     */
    override fun getTagNamesForPhpClass(fqn: String): List<String> =
        settings.dynamicConfig.bladeComponentPhpNamespaces.mapNotNull { fqn.removePrefix(it.namespace + "\\").takeIf { path -> path != fqn } }
            .map { prefix + getBladeComponentNameFromClassPath(it) }

    /**
     * Compares project-relative paths, the form in which the base class passes [viewPath].
     */
    override fun getTagNamesForViewFile(viewPath: String, viewName: String?): List<String> =
        views().filter { settings.getInProjectPath(it.file) == viewPath }.map { prefix + it.name }

    /** The names as declared (constructor parameters, `@props`), for slots; null for an unknown component. */
    fun getRawComponentParameters(name: String): BladeComponentParameters? {
        // No class and no view means not a component (null). A component with no parameters gives
        // an empty list instead.
        val sources = getBladeComponentSources(name, null).ifEmpty { return null }
        // The sources are found now, but the names are read on each call of `all`.
        return BladeComponentParameters {
            sources.flatMap { source ->
                when (source) {
                    is PhpClass -> source.findMethodByName("__construct")?.parameters.orEmpty().map { it.name }
                    is PsiFile -> BladeViewParameters(source).all()
                    else -> emptyList()
                }
            }.distinct()
        }
    }

    /** The attribute names: the raw names in the framework's kebab case (`alertType` is `alert-type`). */
    override fun getBladeComponentParameters(name: String): BladeComponentParameters? =
        getRawComponentParameters(name)?.let(::KebabCaseViewParametersDecorator)

    /**
     * Recomputed on every call. Roots whose path is listed in `ignoreBladeComponentRoots` are
     * skipped.
     */
    private fun views(): List<ViewFile> = settings.dynamicConfig.let { config ->
        config.bladeComponentRoots.filter { it.path !in config.ignoreBladeComponentRoots }.flatMap { it.getAllViews(settings) }
    }

}

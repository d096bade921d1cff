package com.selvotec.plugin.blade.components

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** One kind of Blade component tags (x-components, Flux, Livewire): their names, sources and parameters. */
abstract class BladeComponentManager(val settings: LaravelIdeaSettings) {
    /**
     * Every tag this manager can offer. The context carries the project's settings.
     */
    abstract fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag>

    /** The class and view files behind a tag [name]; [tag] is the tag written, when there is one. */
    abstract fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement>

    /**
     * Whether [name] is one of this manager's tags. The base claims none.
     */
    open fun isBladeComponentTagName(name: String): Boolean = false

    /** The attribute names of the component [name]; null when it is not this manager's. */
    open fun getBladeComponentParameters(name: String): BladeComponentParameters? = null

    /**
     * The tags backed by the PHP class with the full name [fqn]; none by default.
     */
    open fun getTagNamesForPhpClass(fqn: String): List<String> = emptyList()

    /** The variables a component hands to its view [bladeFile] (named [viewName]), and their types. */
    open fun getViewParameterCompletions(bladeFile: PsiFile, viewName: String): Collection<String> = emptyList()

    /**
     * The type of the variable [parameterName] in a component view. Null when unknown, which lets
     * the chain ask the next manager.
     */
    open fun getViewParameterType(bladeFile: PsiFile, parameterName: String): PhpType? = null

    /** The tags of the view at the project-relative [viewPath]. */
    open fun getTagNamesForViewFile(viewPath: String, viewName: String?): List<String> = emptyList()

    /** The tags of a view [file]; none for a file outside the project. */
    fun getTagNamesForViewFile(file: PsiFile): List<String> {
        // A file with no virtual file, such as one held only in memory, has no tags.
        val virtualFile = file.virtualFile ?: return emptyList()
        val path = settings.getInProjectPath(virtualFile) ?: return emptyList()
        return getTagNamesForViewFile(path, settings.moduleSystem.projectViews.getViewName(virtualFile))
    }
}

/** All the managers as one, asked in their order: `settings.bladeComponentManager`. */
class BladeComponentManagerChain(settings: LaravelIdeaSettings, private val managers: List<BladeComponentManager>) :
    BladeComponentManager(settings) {
    /**
     * Lists are joined in manager order. A name offered by two managers appears twice.
     */
    override fun getBladeComponentTags(context: BladeTagCompletionContext) = managers.flatMap { it.getBladeComponentTags(context) }

    override fun getBladeComponentSources(name: String, tag: XmlTag?) = managers.flatMap { it.getBladeComponentSources(name, tag) }

    /**
     * One manager claiming the name is enough.
     */
    override fun isBladeComponentTagName(name: String) = managers.any { it.isBladeComponentTagName(name) }

    /**
     * The first non-null answer wins and later managers are not asked, so the order of [managers]
     * decides the parameters of a name two managers share.
     */
    override fun getBladeComponentParameters(name: String) = managers.firstNotNullOfOrNull { it.getBladeComponentParameters(name) }

    override fun getTagNamesForPhpClass(fqn: String) = managers.flatMap { it.getTagNamesForPhpClass(fqn) }

    override fun getViewParameterCompletions(bladeFile: PsiFile, viewName: String) = managers.flatMap { it.getViewParameterCompletions(bladeFile, viewName) }

    /**
     * Same rule as for parameters: the first manager that knows the type decides it.
     */
    override fun getViewParameterType(bladeFile: PsiFile, parameterName: String) = managers.firstNotNullOfOrNull { it.getViewParameterType(bladeFile, parameterName) }

    override fun getTagNamesForViewFile(viewPath: String, viewName: String?) = managers.flatMap { it.getTagNamesForViewFile(viewPath, viewName) }
}

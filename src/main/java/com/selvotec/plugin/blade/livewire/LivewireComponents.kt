/*
 * Resolves Livewire components for Blade editing: their source classes and files, views, tag
 * names, properties, model paths and parameter types. The class extends MetadataUpdater, computing
 * component roots on first use of `roots` and caching them until updateMetadata runs again; most
 * name and FQN lookups go through those roots. Finding a component class from a file tries, in
 * order, PHP code inside a Blade file, a same-named companion PHP file, and the host Blade file of
 * injected JavaScript. If none of these gives a class, it guesses the class from the view name.
 * The property and model maps all use public non-constant fields other than `id` and `redirectTo`.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.blade.BladeLanguage
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.tags.LivewireComponentTag
import com.selvotec.plugin.blade.livewire.completion.componentParts.LivewireComponentClassParameters
import com.selvotec.plugin.blade.livewire.models.LivewireComponentRoots
import com.selvotec.plugin.blade.livewire.models.LivewireComponentRootsFetch
import com.selvotec.plugin.common.helpers.getPublicMethods
import com.selvotec.plugin.common.helpers.getStringKeyValuesWithElements
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.metadata.MetadataUpdater
import com.lorlalin.plugin_pack.strings.getAllAfter
import com.lorlalin.plugin_pack.strings.getAllBefore

class LivewireComponents(
    private val settings: LaravelIdeaSettings,
    private val livewireSettings: LivewireSettings,
) : MetadataUpdater<LivewireComponentRoots>(settings) {

    override val processName: String = "Fetching Livewire component paths"

    /**
     * Fetches under the instance lock so concurrent refreshes store `cachedRoots` one at a time;
     * the fresh result is both returned and cached for later `roots` reads.
     */
    override fun updateMetadata(): LivewireComponentRoots {
        return synchronized(this) {
            val result = LivewireComponentRootsFetch.getRoots(settings, livewireSettings)
            cachedRoots = result
            result
        }
    }

    /**
     * Null until the first fetch, so the first `roots` access triggers updateMetadata.
     */
    private var cachedRoots: LivewireComponentRoots? = null
    val roots: LivewireComponentRoots
        get() = cachedRoots ?: updateMetadata()

    /**
     * Finds all sources (File/Class) related to component name.
     *
     * @param name Name of component
     * @return PSI elements of classes/files belonging to that component
     */
    fun getComponentSources(name: String): List<PsiElement> {
        // Names without "::" get an empty namespace, e.g. "counter" becomes ("", "counter"); names
        // with it are split by getAllBefore/getAllAfter on that marker.
        val (namespace, componentName) = if (name.contains("::")) {
            name.getAllBefore("::") to name.getAllAfter("::")
        } else {
            "" to name
        }

        val sources = roots.getComponentSources(namespace, componentName)

        // Views are added only when exactly one source was found and the goto-views setting is on;
        // with zero or several sources the list is returned as is.
        val shouldGoToViews = sources.size == 1 && livewireSettings.gotoViews

        if(shouldGoToViews) {
            // If the single source is a file rather than a class, the cast gives null and only the
            // sources are returned.
            val component = sources.first() as? PhpClass

            if(component != null) {
                // Views used inside the component class file
                val inline = getComponentViewFiles(component)

                // Views referenced from the class's own file take priority over the name-based
                // lookup below.
                if(inline.isNotEmpty()) {
                    return sources + inline
                }

                // For versions with the v4 structure the name lookup is skipped, so only the class
                // is returned. Otherwise the full name, including any "::" prefix, is used to look
                // up the view.
                if(!livewireSettings.livewireVersion.hasV4Structure()) {
                    // Fall back to looking up the view by component name
                    val view = getComponentViewByName(name)

                    if(view != null) {
                        return sources + view
                    }
                }
            }
        }

        return sources
    }

    /**
     * Returns an empty list when the element has no containing file.
     */
    private fun getComponentViewFiles(element: PsiElement): List<PsiFile> {
        return settings.moduleSystem.projectViews.getAllViewsUsedInFile(
            element.containingFile ?: return listOf()
        )
    }

    val componentNames: List<String>
        get() = roots.allComponents

    /**
     * Returns the public properties of the component class found for
     * the blade file, plus `this` for the class itself.
     * @param bladeFile psi file of the component blade file.
     * @param viewName the view name of the component.
     * @return property name and its element
     */
    fun getComponentPropertiesForFile(bladeFile: PsiFile, viewName: String): Map<String, PsiElement> {
        // The view name is only computed if the class cannot be found from the file itself.
        val phpClass = findComponentClassFromFile(bladeFile) { viewName } ?: return mapOf()
        // The `this` entry maps to the class itself, alongside each remaining public field keyed
        // by its name.
        return phpClass.fields.filter {
            it.modifier.isPublic && !it.isConstant
                    && it.name != "id"
                    && it.name != "redirectTo"
        }.map { it.name to it }.plus("this" to phpClass).toMap()
    }

    /**
     * Returns model list on a component. It's computed from public
     * fields, their array keys and public fields of their class types.
     * @param bladeFile psi file of the component blade file.
     * @return model paths
     */
    fun getComponentModelsForFile(bladeFile: PsiFile): Map<String, PsiElement> {
        val phpClass = findComponentClassFromFile(bladeFile) ?: return mapOf()
        return getComponentModelsByClass(phpClass)
    }

    /**
     * Returns model list on a component. It's computed from public
     * fields and the string keys of their array default values.
     * @param phpClass the component class
     * @return partial model paths
     */
    fun getComponentRootModelsByClass(phpClass: PhpClass): Map<String, PsiElement> {
        // Example: `public $form = ['name' => '', 'email' => '']` yields "form.name", "form.email"
        // and "form"; `public $count = 0` yields only "count". In toMap a later duplicate key
        // replaces an earlier one.
        return phpClass.fields.filter {
            it.modifier.isPublic && !it.isConstant
                    && it.name != "id"
                    && it.name != "redirectTo"
        }.flatMap { field ->
            val name = field.name
            val def = field.defaultValue
            when {
                def !is ArrayCreationExpression -> {
                    listOf(name to field)
                }
                else -> {
                    // Each string key maps to the element of its value, not to the key.
                    def.getStringKeyValuesWithElements().map { (key, value) ->
                        "$name.$key" to value.element
                    } + (name to field)
                }
            }
        }.toMap()
    }

    /**
     * Returns model list on a component. It's computed from public
     * fields, their array keys and public fields of their class types.
     * @param phpClass the component class
     * @return complete model paths
     */
    private fun getComponentModelsByClass(phpClass: PhpClass): Map<String, PsiElement> {
        val phpIndex = settings.phpIndex

        return phpClass.fields.filter {
            it.modifier.isPublic && !it.isConstant
                    && it.name != "id"
                    && it.name != "redirectTo"
        }.flatMap { field ->
            val name = field.name
            val def = field.defaultValue
            when {
                def !is ArrayCreationExpression -> {
                    // Takes the first type string that starts with a backslash, i.e. a fully
                    // qualified class name; types without a backslash give no class.
                    val classFqn = field.type.types.firstNotNullOfOrNull {
                        if (it.startsWith("\\")) {
                            it
                        } else {
                            null
                        }
                    }

                    // FIXME it is only single level deep. it must be recursive to all possible types
                    if (classFqn == null) {
                        listOf(name to field)
                    } else {
                        // Fields of every class indexed under that FQN are merged, and distinctBy
                        // keeps the first field per name. Example: `public User $user` whose class
                        // has public `$name` gives "user.name" and "user".
                        phpIndex.getClassesByFQN(classFqn).flatMap { it.fields }
                            .filter { it.modifier.isPublic && !it.isConstant }.distinctBy { it.name }
                            .map { "$name.${it.name}" to it } + (name to field)
                    }
                }
                else -> {
                    def.getStringKeyValuesWithElements().map { (key, value) ->
                        "$name.$key" to value.element
                    } + (name to field)
                }
            }
        }.toMap()
    }

    fun getComponentMethodsByClass(phpClass: PhpClass): Map<String, Method> {
        // associateBy keeps the last method when two share a name.
        return phpClass.getPublicMethods().associateBy { it.name }
    }

    fun getParameterType(bladeFile: PsiFile, parameterName: String): PhpType? {
        val phpClass = findComponentClassFromFile(bladeFile) ?: return null

        // `$this` is a special case
        if (parameterName == "this" && phpClass.name.isNotEmpty()) {
            return PhpType().add(phpClass.fqn)
        }

        val field = phpClass.findFieldByName(parameterName, false)
        // A field type wins over a method of the same name.
        field?.type?.let { return it }

        // As a fallback, a method with the parameter's name supplies its local type.
        return phpClass.findMethodByName(parameterName)?.getLocalType(true)
    }

    fun getComponentParameters(name: String): BladeComponentParameters? {
        val psiElements = getComponentSources(name)
        if (psiElements.isEmpty()) return null

        // Resolution order: a class among the sources, then a component class in the first PHP
        // file, then a component class in the PHP files of the first Blade file. Returns null when
        // all three fail.
        val phpClass = psiElements.filterIsInstance<PhpClass>().firstOrNull() ?: psiElements
            .filterIsInstance<PhpFile>().firstOrNull()?.let { phpFile ->
                findComponentClassInFile(phpFile)
            } ?: psiElements.filterIsInstance<BladeFileImpl>().firstOrNull()?.let { bladeFile ->
                bladeFile.getAllPhpFiles()?.firstNotNullOfOrNull {
                    findComponentClassInFile(it)
                }
            } ?: return null

        return getComponentClassParameters(phpClass)
    }

    fun getComponentClassParameters(phpClass: PhpClass): LivewireComponentClassParameters {
        return LivewireComponentClassParameters(phpClass)
    }

    private fun findComponentClassInFile(file: PhpFile): PhpClass? {
        // Only the first class satisfying isExtends for LivewireSettings.componentClass is
        // returned; other classes in the file are ignored.
        return PsiTreeUtil.findChildrenOfType(
            file, PhpClass::class.java

        ).firstOrNull { it.isExtends(LivewireSettings.componentClass) }
    }

     /**
      * getViewName is only called on the fallback path; when it is null, the view name is derived
      * from the file's virtual file, and the method returns null if there is none.
      */
     fun findComponentClassFromFile(file: PsiFile, getViewName: (() -> String)? = null): PhpClass? {
        when (file) {
            is BladeFileImpl -> {
                // First, look for a component class in the PHP files of the blade file
                file.getAllPhpFiles().firstNotNullOfOrNull { phpFile ->
                    findComponentClassInFile(phpFile)
                }?.let { return it }

                // Alternatively, try to see if there's a companion PHP file with
                // the same name and containing its own class
                val companionFileName = file.name.replace(".blade.php", ".php")
                val companionFile = file.parent?.findFile(companionFileName)
                if (companionFile is PhpFile) {
                    findComponentClassInFile(companionFile)?.let { return it }
                }
            }
            is PhpFile -> {
                findComponentClassInFile(file)?.let { return it }
            }
            is JSFile -> {
                // JavaScript injected into a host file is resolved through the top-level file's
                // Blade PSI, recursing with the same view-name supplier.
                val manager = InjectedLanguageManager.getInstance(file.project)
                val topFile = manager.getTopLevelFile(file)
                val psi = topFile.viewProvider.getPsi(BladeLanguage.INSTANCE)
                if (psi is BladeFileImpl) {
                    return findComponentClassFromFile(psi, getViewName)
                } else {
                    // Try to find cases like `A.js` + `A.php`
                    val companionFileName = file.name.replace(".js", ".php")
                    val companionFile = file.parent?.findFile(companionFileName)
                    if (companionFile is PhpFile) {
                        findComponentClassInFile(companionFile)?.let { return it }
                    }
                }
            }
        }

        // Reached when no class was found from the file, including for file types not handled
        // above.
        val viewName = getViewName?.invoke() ?: settings.moduleSystem.projectViews.getViewName(
            file.virtualFile ?: return null
        ) ?: return null

        return guessLivewireComponentClassByViewName(viewName)
    }

    private fun guessLivewireComponentClassByViewName(viewName: String): PhpClass? {
        // Uses the current value of the "createLivewireComponent.view" code-generation option as a
        // prefix. Example: prefix "livewire." and view "livewire.counter" look up "counter" in the
        // empty namespace. Returns null if that value is missing or the view name does not start
        // with it.
        return settings.getCodeGenerationSettings("createLivewireComponent")
            ?.options
            ?.firstOrNull { it.id == "createLivewireComponent.view" }
            ?.getCurrentValue(settings)
            ?.takeIf(viewName::startsWith)?.let {
                roots.getComponentSources("", viewName.removePrefix(it))
                    .filterIsInstance<PhpClass>().firstOrNull()
            }
    }

    /**
     * Uses the `settings` argument, not the constructor's, for view lookup.
     */
    fun getComponentViews(phpClass: PhpClass, settings: LaravelIdeaSettings): List<PsiFile> {
        return settings.moduleSystem.projectViews.getAllViewsUsedInFile(
            phpClass.containingFile ?: return listOf()
        ).ifEmpty {
            // The name-derived view is used only when the class file references no views.
            listOfNotNull(getViewByClassFqn(phpClass.fqn))
        }
    }

    fun getComputedMethods(phpClass: PhpClass): Collection<String> {
        return phpClass.methods.mapNotNull {
            if (isComputedMethod(it)) it.name else null
        }
    }

    fun isComputedMethod(method: Method): Boolean {
        // Matches any attribute whose FQN ends with "Computed", rather than one exact FQN.
        // Attributes with a null FQN never match.
        return method.attributes.any { attr ->
            attr.fqn?.endsWith("Computed") == true
        }
    }

    private fun getComponentNameFromFqn(fqn: String): String? {
        return roots.getComponentNameFromFqn(fqn)
    }

    fun getComponentTagFromFqn(fqn: String): LivewireComponentTag? {
        val componentName = getComponentNameFromFqn(fqn) ?: return null
        return LivewireComponentTag(
            livewireSettings.componentNamespace,
            componentName.removeSuffix(".index")
        )
    }

    fun getComponentTagFromViewFile(viewPath: String): List<String> {
        // Gives a one-element list "namespace:name", or an empty list when the view maps to no
        // component.
        return roots.getComponentNameFromViewFile(viewPath)?.let { componentName ->
            listOf("${livewireSettings.componentNamespace}:${componentName}")
        } ?: listOf()
    }

    private fun getViewByClassFqn(fqn: String): PsiFile? {
        val name = getComponentNameFromFqn(fqn) ?: return null
        return getComponentViewByName(name)
    }

    private fun getComponentViewByName(name: String): PsiFile? {
        // E.g. "posts" tries view "livewire.posts" and then "livewire.posts.index".
        return tryToFindComponentViewByName(name) ?: tryToFindComponentViewByName("$name.index")
    }

    private fun tryToFindComponentViewByName(name: String): PsiFile? {
        // Null when no view file exists for that name; otherwise PsiManager maps the virtual file
        // to its PSI file.
        val componentViewFile = settings.moduleSystem.projectViews.getViewFile("livewire.$name") ?: return null
        return PsiManager.getInstance(settings.project).findFile(componentViewFile)
    }
}

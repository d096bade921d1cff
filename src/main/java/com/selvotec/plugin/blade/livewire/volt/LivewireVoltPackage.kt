/*
 * Finds the Volt root folders by scanning service providers for Volt::mount calls and caches the
 * list per project. The roots getter recomputes it through rootsCache only after a PSI change.
 */
package com.selvotec.plugin.blade.livewire.volt

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.blade.livewire.models.projectPath
import com.selvotec.plugin.common.helpers.collectCollectionFromServiceProviders
import com.selvotec.plugin.common.psi.PsiElementCache
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription
import com.selvotec.plugin.common.helpers.arrayValues

/**
 * Holds the computed roots under this key; it is filled only by the roots getter below.
 */
internal val rootsCache = PsiElementCache<List<String>>("selvotec.livewire_volt.roots")

/** Volt support: on while the project requires `livewire/volt`; its component roots are the folders `Volt::mount([...])` names. */
@Service(Service.Level.PROJECT)
class LivewireVoltPackage(private val project: Project) : BasePackageSupport() {
    override val name: String get() = "livewire/volt"

    override val description: PackageDescription
        get() = PackageDescription("https://livewire.laravel.com/docs/volt", "Single-file Livewire components.", "The Volt root folders in the component dialog.")

    /** The mounted folders, relative to the project root, in the order they are mounted. */
    val roots: List<String>
        get() = rootsCache.getCachedValue(project) {
            // Each mount call's first argument may be an array, read value by value, or a single
            // expression; a call with no argument adds nothing, and anything projectPath cannot
            // turn into a path is dropped.
            val roots = LaravelIdeaSettings.getInstance(project).phpIndex.collectCollectionFromServiceProviders { provider ->
                PsiTreeUtil.findChildrenOfType(provider, MethodReference::class.java)
                    .filter { it.name == "mount" && (it.classReference as? ClassReference)?.name == "Volt" }
                    .flatMap { call -> call.parameters.firstOrNull().let { (it as? ArrayCreationExpression)?.arrayValues() ?: listOfNotNull(it) } }
                    .mapNotNull { projectPath(it) }
            }
            // distinct keeps the first mount order when a folder is mounted twice; the cached
            // result is dropped on any PSI modification.
            CachedValueProvider.Result(roots.distinct(), PsiModificationTracker.MODIFICATION_COUNT)
        }
}

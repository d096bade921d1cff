/*
 * Maps Blade tags prefixed with flux: to view files under three fixed roots: the project's
 * resources/views/flux and two vendor stub folders. Names and paths convert into each other by
 * swapping dots and slashes. Completion lists every view of each root, and parameters come from
 * the first file a name resolves to.
 */
package com.selvotec.plugin.packages.flux

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlTag
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.parameters.BladeViewParameters
import com.selvotec.plugin.blade.components.parameters.KebabCaseViewParametersDecorator
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.SingleColonNamespacedBladeComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.blade.BladeComponentRoot

class FluxComponentManager(settings: LaravelIdeaSettings) : BladeComponentManager(
    settings = settings
) {
    private val tagPrefix = "flux:"

    override fun isBladeComponentTagName(name: String): Boolean {
        return name.startsWith(tagPrefix)
    }

    /**
     * A name without the prefix never resolves here, so the result is empty.
     */
    override fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement> {
        if (!name.startsWith(tagPrefix)) {
            return listOf()
        }

        // For example, flux:button.group becomes button.group, which is tried in each root as
        // button/group.blade.php and then button/group/index.blade.php.
        val clearedName = name.removePrefix(tagPrefix)

        // A component is either a single view file or a directory with an index view
        val projectFiles = roots.mapNotNull { root ->
            settings.getProjectFile("${root.path}/${clearedName.replace('.', '/')}.blade.php")
                ?: settings.getProjectFile("${root.path}/${clearedName.replace('.', '/')}/index.blade.php")
        }

        // At most one file per root, in root order, so the project copy precedes the vendor
        // copies; files PsiManager cannot load are dropped.
        return projectFiles.mapNotNull { PsiManager.getInstance(settings.project).findFile(it) }
    }

    override fun getTagNamesForViewFile(viewPath: String, viewName: String?): List<String> {
        // The trailing slash stops a root from matching a sibling folder with the same prefix;
        // resources/views/flux/button/group.blade.php yields flux:button.group.
        val root = roots.firstOrNull { root -> viewPath.startsWith(root.path + "/") } ?: return emptyList()
        return listOf(
            tagPrefix + viewPath
                .removePrefix(root.path + "/")
                .removeSuffix(".blade.php")
                .replace('/', '.')
        )
    }

    override fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> {
        return roots.flatMap {
            it.getAllViews(settings)
        }.map {
            SingleColonNamespacedBladeComponentTag(tagPrefix + it.name)
        }
    }

    override fun getBladeComponentParameters(name: String): BladeComponentParameters? {
        if (!isBladeComponentTagName(name)) {
            return null
        }

        // Returns null when no source is found or the first one is not a PsiFile.
        return KebabCaseViewParametersDecorator(
            BladeViewParameters(getBladeComponentSources(name, null).firstOrNull() as? PsiFile ?: return null)
        )
    }

    /**
     * A getter, so the list is rebuilt on every access with the current vendorPathDir, which is
     * joined with no separator and so must end with its own slash.
     */
    private val roots: List<BladeComponentRoot>
        get() = listOf(
            BladeComponentRoot("resources/views/flux", ""),
            BladeComponentRoot("${settings.vendorPathDir}livewire/flux/stubs/resources/views/flux", ""),
            BladeComponentRoot("${settings.vendorPathDir}livewire/flux-pro/stubs/resources/views/flux", ""),
        )
}

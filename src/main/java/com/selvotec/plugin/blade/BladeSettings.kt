package com.selvotec.plugin.blade

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.selvotec.plugin.blade.components.sources.BladePhpNamespaceComponentSource
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.extension.settings.dynamic.blade.BladeComponentRoot
import com.selvotec.plugin.generation.models.settings.fileGenerations.BladeComponentCodeGenerationSettings

/** The project's Blade support; null from [getInstance] means Blade is off. */
@Service(Service.Level.PROJECT)
class BladeSettings {
    /** The "Dont ask again" answer to renaming component tags after a refactoring; null asks each time. */
    var renameTagsAfterRefactoring: Boolean? = null

    /**
     * The framework's own component places: anonymous ones in `<views>/components`, classes in
     * `<app>\View\Components`; and the generator of new components.
     */
    fun updateDynamicConfig(settings: LaravelIdeaSettings, config: LaravelIdeaDynamicConfig) {
        // Runs on each rebuild of [config], so the anonymous root follows the current default
        // views path. The namespace gets single backslashes: `\View\Components` is appended to the
        // app namespace.
        config.bladeComponentRoots.add(BladeComponentRoot("${settings.views.defaultViewsPath}/components", ""))
        config.bladeComponentPhpNamespaces.add(BladePhpNamespaceComponentSource("${settings.appNamespaceFqn}\\View\\Components"))
        // One generation entry per rebuild; the roots and namespaces above are what
        // [BladeComponentCodeGenerationSettings] writes into.
        config.codeGenerations.add(BladeComponentCodeGenerationSettings())
    }

    companion object {
        /**
         * A null here is how callers learn that Blade support is off for [project].
         */
        fun getInstance(project: Project): BladeSettings? = project.getService(BladeSettings::class.java)
    }
}

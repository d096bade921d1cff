package com.selvotec.plugin.blade.livewire

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.phpCompletions.LIVEWIRE_COMPONENT
import com.selvotec.plugin.common.composer.getAllPackagesInstalled
import com.selvotec.plugin.common.composer.getAllPackagesInstalledFromLock
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.metadata.HasMetadataUpdater
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription
import com.selvotec.plugin.packages.pest.getPackageService
import com.selvotec.plugin.blade.livewire.volt.LivewireVoltPackage
import com.selvotec.plugin.blade.livewire.volt.LivewireVoltRootOption
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.extension.settings.dynamic.routing.RouteActionMethod
import com.selvotec.plugin.packages.getPackageIfEnabled

/** Livewire support: on while the project requires `livewire/livewire`; holds the component registry. */
@Service(Service.Level.PROJECT)
class LivewireSettings(project: Project) : BasePackageSupport(), HasMetadataUpdater {
    companion object {
        /** The base class of every component, Volt's included. */
        const val componentClass = LIVEWIRE_COMPONENT

        /**
         * Null when the package service is absent for [project].
         */
        fun getInstance(project: Project): LivewireSettings? = project.getPackageService<LivewireSettings>()
    }

    /**
     * Resolved once, when the service is created.
     */
    private val settings = LaravelIdeaSettings.getInstance(project)

    override val name: String get() = "livewire/livewire"

    override val description: PackageDescription
        get() = PackageDescription(
            "https://livewire.laravel.com/",
            "Full-stack components for Laravel.",
            "Components as tags and in tests, their properties and methods in views and tests, Find Usages of them."
        )

    /** How component parameters are written as tag attributes: `kebabCase` (`user-id`) or as declared. */
    var xmlAttributeNameStyle: String = "kebabCase"

    /** Whether go to a component also offers its view. */
    var gotoViews: Boolean = true

    /** The tag namespace: `<livewire:counter>`. */
    val componentNamespace: String = "livewire"

    /**
     * Built on first use and then kept for the life of the service. It also serves as the metadata
     * updater.
     */
    val components: LivewireComponents by lazy { LivewireComponents(settings, this) }

    /**
     * Read on each access. The lock file wins over composer.json, and no file or no entry gives 0,
     * which [LivewireVersion] treats as the 3.x layout.
     */
    val livewireVersion: LivewireVersion
        get() = LivewireVersion(
            settings.getProjectFile("composer.lock")?.let { getAllPackagesInstalledFromLock(it)[name] }
                ?: settings.getProjectFile("composer.json")?.let { getAllPackagesInstalled(it)[name] } ?: 0
        )

    /**
     * True for any subclass of the component base, Volt components included.
     */
    fun isComponentClass(phpClass: PhpClass): Boolean = phpClass.isExtends(componentClass)

    override fun getMetadataUpdater() = components

    /** The component generations, and the routes `Route::livewire(…)` and `Volt::route(…)` register. */
    override fun updateDynamicConfig(settings: LaravelIdeaSettings, config: LaravelIdeaDynamicConfig) {
        // Always added while Livewire is on. The Volt generation below is added only with Volt.
        config.codeGenerations.add(LivewireComponentCodeGenerationSettings("createLivewireComponent", "Create Livewire Component", LivewireViewPrefixOption()))
        // Registered under the bare method name `livewire`.
        config.routing.routeActionMethods["livewire"] = RouteActionMethod(0, 1)
        // Without the Volt package enabled, the Volt generation and `route` are not added.
        if (getPackageIfEnabled<LivewireVoltPackage>(settings) == null) return
        config.codeGenerations.add(LivewireComponentCodeGenerationSettings("createLivewireVoltComponent", "Create Volt Component", LivewireVoltRootOption()))
        // The same argument positions as `livewire`, for `Volt::route`.
        config.routing.routeActionMethods["route"] = RouteActionMethod(0, 1)
    }
}

/** The installed Livewire version as `major * 100 + minor` (3.5 is 305); 0 when unknown. */
class LivewireVersion(private val version: Int) {
    /** Before 3.x classes lived under `App\Http\Livewire`. */
    fun hasV3Structure(): Boolean = version == 0 || version >= 300

    /** Since 4.x a component's view sits next to its class and class files do not name views by convention. */
    fun hasV4Structure(): Boolean = version >= 400
}

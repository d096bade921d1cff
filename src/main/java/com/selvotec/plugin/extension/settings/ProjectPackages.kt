package com.selvotec.plugin.extension.settings

import com.lorlalin.plugin_pack.linkedListOf
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.filament.FilamentPackage
import com.selvotec.plugin.packages.pest.PestPackage
import com.selvotec.plugin.packages.power_joins.LaravelPowerJoinsPackage

/** The package supports that are on for the project. */
class ProjectPackages(private val settings: LaravelIdeaSettings) {
    /**
     * Each class is fetched as a project service, so each must be registered as one; this order is
     * the order enabledPackages() returns.
     */
    private val supports = linkedListOf(
        PestPackage::class.java, FilamentPackage::class.java, LaravelPowerJoinsPackage::class.java, LivewireSettings::class.java,
    )

    /** The supports of the packages that the project requires. */
    fun enabledPackages(): List<BasePackageSupport> = supports.map { settings.project.getService(it) }.filter { it.enabled() }

    /** Support that is not tied to a Composer package; this plug-in has none. */
    fun enabledAdditionalSupport(): List<Any> = emptyList()
}

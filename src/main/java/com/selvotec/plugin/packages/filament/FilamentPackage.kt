/*
 * Registers Filament support as a project service. It counts as on only while composer.json or
 * composer.lock lists `filament/filament`, the check the base class makes.
 */
package com.selvotec.plugin.packages.filament

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription
import com.selvotec.plugin.packages.pest.getPackageService

@Service(Service.Level.PROJECT)
class FilamentPackage : BasePackageSupport() {
    override val name: String
        get() = "filament/filament"

    override val description: PackageDescription
        get() = PackageDescription(
            "https://filamentphp.com/",
            "Admin panels, forms and tables for Laravel.",
            "Model columns and relations in resource forms, tables and searchable attributes."
        )

    companion object {
        // This only fetches the service. Callers still need enabled() to know whether the project
        // uses Filament.
        fun getInstance(project: Project): FilamentPackage? = project.getPackageService<FilamentPackage>()
    }
}

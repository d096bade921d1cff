/*
 * Registers a project-level service for the pestphp/pest package, supplying its name and a
 * description with homepage, summary and an HTML note, reachable per project through getInstance.
 */
package com.selvotec.plugin.packages.pest

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class PestPackage : BasePackageSupport() {
    override val name: String
        get() = "pestphp/pest"

    /**
     * A getter, so each read builds a new PackageDescription.
     */
    override val description: PackageDescription
        get() = PackageDescription(
            "https://pestphp.com/",
            "An elegant PHP testing Framework.",
            "<b>Laravel Idea</b> can use Pest template for unit and feature tests."
        )

    companion object {
        fun getInstance(project: Project): PestPackage? = project.getPackageService<PestPackage>()
    }
}

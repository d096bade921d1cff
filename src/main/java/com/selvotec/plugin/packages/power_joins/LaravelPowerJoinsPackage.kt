/*
 * Registers eloquent-power-joins support as a project service. It is on only while composer.json
 * or composer.lock lists the package.
 */
package com.selvotec.plugin.packages.power_joins

import com.intellij.openapi.components.Service
import com.selvotec.plugin.packages.BasePackageSupport
import com.selvotec.plugin.packages.models.PackageDescription

@Service(Service.Level.PROJECT)
class LaravelPowerJoinsPackage : BasePackageSupport() {
    /**
     * This must equal the Composer id exactly, since enabled() looks the package up by this name.
     */
    override val name: String
        get() = "kirschbaum-development/eloquent-power-joins"

    override val description: PackageDescription
        get() = PackageDescription(
            "https://github.com/kirschbaum-development/eloquent-power-joins",
            "Joins of Eloquent relations.",
            "Relation names and relation columns in join, sort and join-callback calls."
        )
}

package com.selvotec.plugin.extension.settings

import com.selvotec.plugin.common.composer.getAllPackagesInstalled

/** How generated code is written for the project. */
class ProjectCodeGeneration(private val settings: LaravelIdeaSettings) {
    /**
     * Constructor property promotion came with PHP 8.0, so it is used when composer.json's `php`
     * constraint allows no older version; without a constraint the newest PHP is assumed, as the IDE does.
     */
    fun useConstructorPropertyPromotion(): Boolean {
        // A missing composer.json, or one with no `php` entry, returns true here, so promotion is
        // the default.
        val php = settings.getProjectFile("composer.json")?.let { getAllPackagesInstalled(it)["php"] } ?: return true
        return php >= 800
    }
}

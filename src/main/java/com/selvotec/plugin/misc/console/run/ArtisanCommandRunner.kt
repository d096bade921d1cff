/*
 * Defines the pluggable strategy for running Artisan commands. Project-level PropertiesComponent
 * stores which runner is the default and whether to skip asking the user. Runners come from
 * ExtensionPoints, and when none are registered the built-in PHP interpreter runner is used.
 */
package com.selvotec.plugin.misc.console.run

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.lorlalin.plugin_pack.container.editors.ContainerEditor

interface ArtisanCommandRunner {
    fun getId(): String
    fun getDisplayName(): String
    fun run(project: Project, commands: List<String>, displayName: String)
    fun getEditors(project: Project): List<ContainerEditor>

    companion object {
        const val DEFAULT_RUNNER_KEY = "laravel-idea.default-artisan-runner"
        const val DONT_ASK_RUNNER_KEY = "laravel-idea.dont-ask-artisan-runner"

        fun getDefaultRunner(project: Project): ArtisanCommandRunner {
            val defaultRunnerId = PropertiesComponent.getInstance(project).getValue(DEFAULT_RUNNER_KEY)
            val runners = ExtensionPoints.instance.getArtisanCommandRunners()

            runners.takeIf { it.isNotEmpty() } ?: return PhpInterpreterArtisanCommandRunner()

            // A missing stored id never matches, because getId returns a non-null String, so the
            // first registered runner is chosen. The same happens when the stored id belongs to a
            // runner that is no longer registered.
            return runners.firstOrNull() { it.getId() == defaultRunnerId } ?: runners[0]
        }

        fun setDefaultRunner(project: Project, runner: ArtisanCommandRunner) {
            PropertiesComponent.getInstance(project).setValue(DEFAULT_RUNNER_KEY, runner.getId())
        }

        fun setDontAskRunner(project: Project, value: Boolean) {
            // With false as the default value, storing false removes the key, and isDontAskRunner
            // reads an absent key as false.
            PropertiesComponent.getInstance(project).setValue(DONT_ASK_RUNNER_KEY, value, false)
        }

        fun isDontAskRunner(project: Project): Boolean {
            return PropertiesComponent.getInstance(project).getBoolean(DONT_ASK_RUNNER_KEY, false)
        }
    }
}

/*
 * Holds the per-project Artisan console options and builds the settings editors for choosing how
 * Artisan commands are run: a runner picker and an ask-before-run toggle, followed by every
 * registered runner's own editors.
 */
package com.selvotec.plugin.integrations.terminal

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.SelectableContainerEditor

@FixedClass
class RunConsoleSettings {
    /**
     * TerminalManager treats this exact default value as the condition for showing its one-time
     * prefix dialog.
     */
    var artisanPrefix = "php artisan"

    var showAdditionalManualInput = false

    fun getEditors(project: Project): List<ContainerEditor> {
        val runners = ExtensionPoints.instance.getArtisanCommandRunners()

        return listOf<SelectableContainerEditor>(
            ComboBoxContainerEditor(
                "Run Artisan commands",
                { ArtisanCommandRunner.getDefaultRunner(project).getId() },
                { id ->
                    val runner = runners.first { it.getId() == id }
                    ArtisanCommandRunner.setDefaultRunner(project, runner)
                },
                runners.map { it.getId() to it.getDisplayName() },
                ArtisanCommandRunner.getDefaultRunner(project).getId()
            ),
            BooleanContainerEditor(
                "Ask before running Artisan commands",
                { !ArtisanCommandRunner.isDontAskRunner(project) },
                { value -> ArtisanCommandRunner.setDontAskRunner(project, !value) }
            )
        ) + runners.flatMap { it.getEditors(project) }
    }
}

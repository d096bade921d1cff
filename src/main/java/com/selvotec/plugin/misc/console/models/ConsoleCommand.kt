package com.selvotec.plugin.misc.console.models

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.lorlalin.plugin_pack.ui.StringEditDialog
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner

/** An artisan command: the name it is called by and the class that declares it. */
class ConsoleCommand(val name: String, val phpClass: PhpClass) {
    /** Runs `artisan <name>` with the project's default runner; with additional arguments enabled, the user adds them first. */
    fun run() {
        // A cancelled dialog gives null, and the `?: return` then skips the run entirely.
        val project = phpClass.project
        // With additional input turned off, the command runs with no extra arguments and no dialog
        // appears.
        val arguments = if (!LaravelIdeaSettings.getInstance(project).state.runConsole.showAdditionalManualInput) ""
            else StringEditDialog(project, { null }, "Run $name", "Additional arguments:").showAndGetValue("") ?: return
        // Arguments are split on spaces and blank pieces dropped, so `--step  2` gives `[name,
        // --step, 2]`.
        ArtisanCommandRunner.getDefaultRunner(project).run(project, listOf(name) + arguments.split(' ').filter { it.isNotBlank() }, name)
    }
}

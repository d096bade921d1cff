package com.selvotec.plugin.generation.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.ui.CodeGenerationDialog

/** Asks for a Blade component's name and type, then writes its class and/or view. */
class CreateBladeComponentAction : AnAction("Create Blade Component") {
    override fun actionPerformed(event: AnActionEvent) {
        val project = event.project ?: return
        val settings = LaravelIdeaSettings.getInstance(project)
        // Nothing happens when the registry has no `createBladeComponent` entry or it is not a
        // class generation. An unavailable one is skipped without a message.
        val generation = settings.getCodeGenerationSettings("createBladeComponent") as? ClassCodeGenerationSettings ?: return
        if (generation.isAvailable(settings)) generate(project, settings, generation)
    }
}

/** Asks for the name and options of [generation] in its dialog, then runs its generator. */
fun generate(project: Project, settings: LaravelIdeaSettings, generation: ClassCodeGenerationSettings) {
    val dialog = CodeGenerationDialog(project, generation)
    // Cancel writes nothing.
    if (!dialog.showAndGet()) return
    val name = dialog.generationClassName()
    // All files of one generation are written in a single command named by the title, so one undo
    // removes them.
    WriteCommandAction.runWriteCommandAction(project, generation.title, null, Computable {
        generation.getCodeGenerator(name, settings).generateCode()
    })
}

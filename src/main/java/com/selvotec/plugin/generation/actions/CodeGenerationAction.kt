/*
 * Shows a choose-by-name popup over the project's class generations and passes the chosen one to
 * the shared `generate` function, which opens its dialog and writes the code. The popup works on
 * titles only, so the model maps a title back to the generation settings that carry it.
 */
package com.selvotec.plugin.generation.actions

import com.intellij.ide.util.gotoByName.ChooseByNamePopup
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent
import com.intellij.ide.util.gotoByName.SimpleChooseByNameModel
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ModalityState
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings

/** Lists the project's available code generations in a popup; the one picked asks for its name and options, then writes its code. */
class CodeGenerationAction : AnAction("Generate Laravel Code…") {
    override fun actionPerformed(event: AnActionEvent) {
        val project = event.project ?: return
        val settings = LaravelIdeaSettings.getInstance(project)
        val generations = settings.dynamicConfig.let { settings.codeGenerations }
            .filterIsInstance<ClassCodeGenerationSettings>().filter { it.isAvailable(settings) }
        val model = object : SimpleChooseByNameModel(project, "Code generation:", null) {
            override fun getNames(): Array<String> = generations.map { it.title }.toTypedArray()
            // Two generations that share a title both come back for that one name.
            override fun getElementsByName(name: String, pattern: String): Array<Any> = generations.filter { it.title == name }.toTypedArray()
            override fun getElementName(element: Any): String = (element as ClassCodeGenerationSettings).title
        }
        ChooseByNamePopup.createPopup(project, model, null).invoke(object : ChooseByNamePopupComponent.Callback() {
            // The cast holds because the model only ever returns elements from the filtered list
            // of class generations.
            override fun elementChosen(element: Any?) = generate(project, settings, element as ClassCodeGenerationSettings)
        }, ModalityState.current(), false)
    }
}

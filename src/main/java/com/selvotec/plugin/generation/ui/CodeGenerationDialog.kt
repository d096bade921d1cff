/*
 * Builds one form row for the class name and one row per option. On validation it checks the name
 * first and then each option field in order, and once the user confirms it packs the name and
 * option values into a GenerationClassName. The field providers are created once, when the dialog
 * is constructed, and the same instances serve layout, validation and the result.
 */
package com.selvotec.plugin.generation.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.lorlalin.plugin_pack.container.FormContainer
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.nameFields.ClassNameWithSuffixField
import javax.swing.JComponent
import javax.swing.JLabel

/** Asks for the class name and the options of a generation; after OK, [generationClassName] holds them. */
class CodeGenerationDialog(project: Project, private val generation: ClassCodeGenerationSettings) : DialogWrapper(project) {
    private val settings = LaravelIdeaSettings.getInstance(project)
    private val nameField = ClassNameWithSuffixField(project, generation)
    /**
     * Keeps the options' order, and gives every provider a null default value and an empty module
     * name.
     */
    private val fields = generation.options.associateWith { it.getStringFieldProvider(settings, null, "") }

    init {
        title = generation.title
        // This must run after the title is set and the fields above exist, because DialogWrapper's
        // `init` builds the panel through `createCenterPanel`.
        init()
    }

    override fun createCenterPanel(): JComponent = FormContainer().apply {
        addField(JLabel(generation.getNameLabel(settings)), nameField.getComponent())
        // Each option's component receives the name field, so it can refer to the name being
        // typed.
        fields.forEach { (option, field) -> addField(JLabel("${option.title}:"), field.createComponent(nameField)) }
    }.panel

    /**
     * Only the first failure is reported, so a name error hides any option error; null lets OK
     * proceed.
     */
    override fun doValidate(): ValidationInfo? = nameField.validate() ?: fields.values.firstNotNullOfOrNull { it.validate() }

    /** Reading the options' values also keeps them for the next dialog. */
    fun generationClassName() = GenerationClassName(
        nameField.getResultName(),
        fields.entries.associate { (option, field) -> option.id to field.getStringValue() },
    )
}

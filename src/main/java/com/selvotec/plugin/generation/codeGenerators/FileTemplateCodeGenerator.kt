/*
 * Fills the generation's internal file template with a map of variables and hands the text to
 * ClassFileTemplate, which writes the file and opens it. The map is built from the target FQN, the
 * base class, every option and any extras a subclass adds. All imports go through one
 * ClassUsagesSet during the run, so `USES` can only be rendered once everything else is in place.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings

/**
 * Writes one class from the generation's file template. The template gets `NAME`, `NAMESPACE`,
 * `BASE_CLASS` (the base's name as imported), `USES` (the `use` lines) and each option's variable.
 */
open class FileTemplateCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationOptions: ClassCodeGenerationSettings,
    protected val settings: LaravelIdeaSettings,
) : CodeGenerator {
    override fun generateCode() {
        val fqn = generationClassName.getFullClassFqn(settings, generationOptions)
        val namespace = fqn.getNamespaceFromFqn()
        val uses = ClassUsagesSet(Fqn(namespace))
        val variables = mutableMapOf(
            "NAME" to fqn.getClassNameFromFqn(),
            "NAMESPACE" to namespace.removePrefix("\\"),
            "BASE_CLASS" to uses.add(generationOptions.baseClass.get(settings)),
        )
        // A value given in the dialog wins over the option's stored per-project value, which is
        // used only when the dialog gave none for that id.
        generationOptions.options.forEach { variables[it.templateVariableName] = optionValue(it.id) ?: it.getCurrentValue(settings) }
        // Added after the options, so a subclass variable replaces an option variable of the same
        // name.
        variables += additionalVariables()
        // Set last, so no option or extra variable named `USES` can replace the `use` lines.
        variables["USES"] = uses.getUsagesCode().joinToString("\n")
        val code = FileTemplateManager.getInstance(settings.project).getInternalTemplate(generationOptions.templateName).getText(variables)
        // When no PSR-4 root holds the namespace, the call returns null and that is ignored here:
        // no file is written and no error is shown.
        ClassFileTemplate(generationClassName, generationOptions, settings, "${fqn.getClassNameFromFqn()}.php").createFileAndOpenInEditor(code)
    }

    /**
     * Returns null when the dialog gave no value for that option id.
     */
    protected fun optionValue(id: String): String? = generationClassName.options[id]

    /** Template variables a special generator adds. */
    protected open fun additionalVariables(): Map<String, String> = emptyMap()
}

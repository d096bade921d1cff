/*
 * Generates files from a custom code-generation model. generateCode collects user option values
 * keyed by parameter variable. processFile then builds the template parameters for each file and
 * resolves an optional base class into a use statement plus an extends or implements clause.
 * Finally it writes the rendered template into a new file opened in the editor. Files are
 * processed in the reverse of their configured order.
 */
package com.selvotec.plugin.extension.customConfig.models.codeGeneration

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import com.lorlalin.plugin_pack.strings.prependIfNotEmpty

class CustomConfigCodeGenerator(
    private val model: CodeGenerationModel,
    private val generationClassName: GenerationClassName,
    private val codeGenerationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
): CodeGenerator {
    override fun generateCode() {
        val parameterVariables = mutableMapOf<String, String>()
        model.parameters.forEach {
            // Options are looked up by parameter id but stored under the parameter's variable
            // name; parameters with no value or an empty variable are skipped.
            val value = generationClassName.options[it.id]
            if (value != null && it.variable.isNotEmpty()) parameterVariables[it.variable] = value
        }
        model.files.reversed().forEach { processFile(it, parameterVariables) }
    }

    private fun processFile(file: CodeGenerationFileModel, parameterVariables: Map<String, String>) {
        // This local shadows the constructor property with per-file settings, which drive both the
        // INPUT_FQN value and the base-class lookup below.
        val codeGenerationSettings = file.createCodeGenerationSettings(model)
        val use = mutableSetOf<String>()
        val parameters = mutableMapOf<String, String>(
            "INPUT_CLASS" to generationClassName.className,
            "INPUT_FQN" to generationClassName.getFullClassFqn(settings, codeGenerationSettings),
            "BASE_FQN" to "",
            "BASE_EXTENDS_STRING" to ""
        )
        // Without a resolvable base, BASE_FQN and BASE_EXTENDS_STRING keep their empty defaults.
        val (baseFqn, baseClass) = getBaseFqn(codeGenerationSettings) ?: ("" to null)
        if (baseClass != null) {
            use.add(baseFqn.getNormalizedNamespaceWithoutFirstSlash())
            val baseClassName = baseFqn.getClassNameFromFqn()
            parameters["BASE_FQN"] = baseClassName
            parameters["BASE_EXTENDS_STRING"] = if (baseClass.isInterface) " implements $baseClassName" else " extends $baseClassName"
        }
        // Sorting makes the order of use lines independent of insertion order.
        parameters["USES"] = use.sorted().joinToString("\n") { "use $it;" }.addIfNotEmpty("\n").prependIfNotEmpty("\n")

        // Map plus lets right-hand entries win, so a user variable named like INPUT_CLASS
        // overrides the built-in value.
        val finalParameters = parameters + parameterVariables
        val fileTemplate = ClassFileTemplate(
            generationClassName,
            codeGenerationSettings,
            settings,
            file.fileNameGenerator(finalParameters)
        )
        // When neither template path yields a readable file, nothing is created and the prepared
        // file template is dropped.
        val code = file.template.getCode(settings, finalParameters) ?: return
        fileTemplate.createFileAndOpenInEditor(code)
    }

    /**
     * Prefers the file's configured base class when the index knows it, otherwise its fallback;
     * null when neither resolves.
     */
    private fun getBaseFqn(codeGenerationSettings: CodeGenerationSettings): Pair<String, PhpClass?>? {
        val baseClass = codeGenerationSettings.baseClass.get(settings)
        if (baseClass.isNotEmpty()) {
            val phpClass = settings.phpIndex.getAnyByFQN(baseClass).firstOrNull()
            if (phpClass != null) return Pair<String, PhpClass?>(baseClass, phpClass)
        }
        val fallbackBaseClass = codeGenerationSettings.getFallbackBaseClass() ?: return null
        val phpClass = settings.phpIndex.getAnyByFQN(fallbackBaseClass).firstOrNull() ?: return null
        return Pair<String, PhpClass?>(fallbackBaseClass, phpClass)
    }
}

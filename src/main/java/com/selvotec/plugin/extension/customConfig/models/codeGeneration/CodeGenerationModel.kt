package com.selvotec.plugin.extension.customConfig.models.codeGeneration

import com.selvotec.plugin.common.templates.Template
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.StandardClassCodeGenerationSettings

/** A code generation of the custom config: [files] written from templates for one typed class name. */
class CodeGenerationModel : DynamicConfigRegistrar {
    var id: String = ""
    var title: String = ""
    var namespace: String = ""
    var baseClass: String = ""
    var parameters: List<CodeGenerationParameterModel> = emptyList()
    var files: List<CodeGenerationFileModel> = emptyList()

    override fun register(context: RegistrarContext) {
        // Each file's template registers before the generation itself is added.
        files.forEach { it.template.register(context) }
        // The options that the parameters name, from the generations registered before (the custom config loads last).
        val known = context.dynamicConfig.codeGenerations.flatMap { it.options }
        // Options are looked up among the generations registered so far, including earlier ones
        // from this file. A parameter with no matching id is dropped, and for a repeated id the
        // first wins.
        val options = parameters.mapNotNull { parameter -> known.firstOrNull { it.id == parameter.id } }
        // The generator is handed this model, so the files and parameters are read when
        // generating, not now.
        context.dynamicConfig.codeGenerations.add(
            StandardClassCodeGenerationSettings(id, title, namespace, baseClass, "", "", options = options, getGenerator = { name, generation, settings ->
                CustomConfigCodeGenerator(this, name, generation, settings)
            })
        )
    }
}

/** The value of the generator option [id], given to the templates as [variable]. */
class CodeGenerationParameterModel {
    var id: String = ""
    var variable: String = ""
}

/** One file of a code generation: its namespace and base class (the generation's when empty), its name and its template. */
class CodeGenerationFileModel {
    var namespace: String = ""
    var baseClass: String = ""
    /**
     * The default names the file after the typed class, `${INPUT_CLASS}` being filled from the
     * generator's parameters. `UserService` gives `UserService.php`.
     */
    var fileName: String = "\${INPUT_CLASS}.php"
    var template: CodeGenerationFileTemplateModel = CodeGenerationFileTemplateModel()

    fun createCodeGenerationSettings(model: CodeGenerationModel): CodeGenerationSettings =
        StandardClassCodeGenerationSettings(model.id, model.title, namespace.ifEmpty { model.namespace }, baseClass.ifEmpty { model.baseClass }, "", "")

    fun fileNameGenerator(parameters: Map<String, String>): String = Template(fileName).getText(parameters)
}

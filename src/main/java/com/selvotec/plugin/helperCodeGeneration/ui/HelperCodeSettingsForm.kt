/*
 * Builds the helper code settings form, with each editor reading and writing one setting through a
 * getter lambda and a setter lambda. It draws on three settings objects: the IDE-wide
 * LaravelHelperCodeGlobalSettings, the helperCode section of the project's personalSettings(), and
 * the helperCode section shared at the project settings level. Editors are nested through
 * ConditionalEditor. The project-level toggle sits beneath the global toggle, and the remaining
 * options sit beneath the project toggle. The caller receives the finished FormContainer.
 */
package com.selvotec.plugin.helperCodeGeneration.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.DirectoryValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.helperCodeGeneration.LaravelHelperCodeGlobalSettings
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.conditional.ConditionalEditor
import com.lorlalin.plugin_pack.container.editors.multipleStrings.MultipleStringContainerEditor
import com.lorlalin.plugin_pack.container.editors.valueEdit.ValueEditBuilder

/**
 * The project is needed twice: to look up the project's LaravelIdeaSettings, and by the table
 * prefix list editor.
 */
internal fun createContainer(project: Project): FormContainer {
    val container = createFormContainer()
    // When the global settings service is unavailable, the container is returned with no editors
    // at all, so not even the IDE-wide toggle appears.
    val globalHelperCodeSettings = LaravelHelperCodeGlobalSettings.getInstance() ?: return container
    val laravelIdeaSettings = LaravelIdeaSettings.getInstance(project)
    // Table prefixes, facade aliases, the ignore file, the date class and decimal handling are
    // written to this shared section, even though they are shown under the project toggle.
    val commonHelperCode = laravelIdeaSettings.helperCode
    // The personal section holds the project generation toggle, the include path flag and the
    // directory, so these three values are kept separately from the shared options above.
    val helperCode = laravelIdeaSettings.personalSettings().helperCode

    // Everything is added in a single call as one tree. The model preview toggle stands alone,
    // while the global toggle owns one ConditionalEditor for the project, which in turn owns six
    // editors. The directory setter trims input, so "  .idea/helpers " is stored as
    // ".idea/helpers", and DirectoryValidator checks the value. The date class text field is
    // nested one level deeper, under the manual date class toggle.
    container.add(
        BooleanContainerEditor(
            "Show Eloquent model preview",
            { globalHelperCodeSettings.showEloquentModel },
            { globalHelperCodeSettings.showEloquentModel = it },
            info = "Shows Eloquent model preview instead of Eloquent helper code"
        ),
        ConditionalEditor(
            BooleanContainerEditor(
                "Generate Helper Code (globally in the IDE)",
                { globalHelperCodeSettings.generateHelperCode },
                { globalHelperCodeSettings.generateHelperCode = it },
            ),
            listOf(
                ConditionalEditor(
                    BooleanContainerEditor(
                        "Generate Helper Code (in this project)",
                        { helperCode.generateHelperCode },
                        { helperCode.generateHelperCode = it },
                    ),
                    listOf(
                        BooleanContainerEditor(
                            "Automatically add helper code directory to PHP Include path",
                            { helperCode.addDirectoryToPhpIncludePath },
                            { helperCode.addDirectoryToPhpIncludePath = it },
                            info = "The same happens with PHP composer packages",
                        ),
                        StringContainerEditor(
                            "Helper files directory",
                            { helperCode.directory },
                            { helperCode.directory = it.trim() },
                            validator = DirectoryValidator()
                        ),
                        MultipleStringContainerEditor(
                            parentContainer = container,
                            project = project,
                            fieldName = "Custom table prefixes",
                            getValue = { commonHelperCode.tablePrefixes },
                            saveValue = { commonHelperCode.tablePrefixes = it },
                            singleTitle = "Table prefix",
                            pluralTitle = "Table prefixes",
                            false,
                            toolTipText = "In the case of table prefixes configured not in the config/database.php file",
                        ),
                        BooleanContainerEditor(
                            "Generate facade aliases code",
                            { commonHelperCode.addFacadeAliases },
                            { commonHelperCode.addFacadeAliases = it },
                        ),
                        BooleanContainerEditor(
                            "Add .gitignore file to helper directory",
                            { commonHelperCode.addIgnoreFile },
                            { commonHelperCode.addIgnoreFile = it },
                        ),
                        ConditionalEditor(
                            BooleanContainerEditor(
                                "Setup date class manually",
                                { commonHelperCode.useProvidedDateClass },
                                { commonHelperCode.useProvidedDateClass = it },
                                info = "By default, Laravel Idea tries to fetch the class automatically. Illuminate\\Support\\Carbon or Carbon\\CarbonImmutable, or something else."
                            ),
                            listOf(
                                ValueEditBuilder.createText(
                                    "Date class",
                                    { commonHelperCode.dateClass },
                                    { commonHelperCode.dateClass = it }
                                ).build()
                            )
                        ),
                        BooleanContainerEditor(
                            "Mark decimal values as string",
                            { commonHelperCode.decimalAsString },
                            { commonHelperCode.decimalAsString = it },
                            info = "By default, Laravel Idea will use string|float for decimal values. If you want to use strings instead, enable this option."
                        )
                    )
                )
            )
        )
    )

    // The same container was handed to the table prefix editor as its parent, so the caller
    // receives the object that editor refers to.
    return container
}

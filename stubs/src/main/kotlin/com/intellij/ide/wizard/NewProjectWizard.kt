// Stand-in for the IntelliJ Platform's New Project wizard: generators and the steps of their pages.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.extensions.ExtensionPointName
import javax.swing.Icon

interface NewProjectWizardStep {
    /** The step of the project's name and location, which every page starts with. */
    class Base(context: WizardContext) : NewProjectWizardStep
}

interface GeneratorNewProjectWizard {
    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName<GeneratorNewProjectWizard>("com.intellij.newProjectWizard.generator")
    }

    fun getId(): String
    fun getName(): String
    fun getIcon(): Icon?
    fun getGroupName(): String? = null
    fun createStep(context: WizardContext): NewProjectWizardStep
}

open class GeneratorNewProjectWizardBuilderAdapter(wizard: GeneratorNewProjectWizard) : ModuleBuilder() {
    open fun isAvailable(): Boolean = true
}

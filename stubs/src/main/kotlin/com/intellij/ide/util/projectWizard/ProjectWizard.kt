// Stand-in for the IntelliJ Platform's project wizard parts: web templates, settings step, module builders.
package com.intellij.ide.util.projectWizard

import com.intellij.ide.wizard.GeneratorNewProjectWizard
import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.platform.ProjectTemplate
import javax.swing.Icon
import javax.swing.JComponent

abstract class WebProjectTemplate<T> : DirectoryProjectGenerator<T>, ProjectTemplate {
    open fun getId(): String = getName()
}

interface SettingsStep {
    fun addSettingsComponent(component: JComponent)
}

/** [project]: the one a module is added to; null for a new project. */
class WizardContext(project: Project?)

abstract class ModuleBuilder {
    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName<ModuleBuilder>("com.intellij.moduleBuilder")
    }
}

class WebTemplateNewProjectWizard(private val template: WebProjectTemplate<*>) : GeneratorNewProjectWizard {
    override fun getId(): String = template.getId()
    override fun getName(): String = template.getName()
    override fun getIcon(): Icon? = template.getIcon()
    override fun createStep(context: WizardContext): NewProjectWizardStep = NewProjectWizardStep.Base(context)
}

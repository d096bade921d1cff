/*
 * Registers the Laravel generator in the new-project wizard under the PHP group, with its icon and
 * name taken from one LaravelProjectWizard instance.
 */
package com.selvotec.plugin.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.GeneratorNewProjectWizard
import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.ide.wizard.language.BaseLanguageGeneratorNewProjectWizard
import javax.swing.Icon

class LaravelGeneratorWizard : GeneratorNewProjectWizard {

  private val projectWizard = LaravelProjectWizard()

  override fun getIcon(): Icon = projectWizard.icon

  override fun getId(): String = "org.selvotec.wizard.generator"

  override fun getName(): String = projectWizard.name

  override fun getGroupName(): String = "PHP"

  /**
   * The generic language step is created first and passed to projectWizard.createStep, which
   * returns the step the wizard shows.
   */
  override fun createStep(context: WizardContext): NewProjectWizardStep {
    val generator = BaseLanguageGeneratorNewProjectWizard(context, projectWizard)
    return projectWizard.createStep(generator.createStep(context))
  }
}

// Stand-in for the IntelliJ Platform's language generators: a language's step follows the common one.
package com.intellij.ide.wizard.language

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.NewProjectWizardStep
import javax.swing.Icon

interface LanguageGeneratorNewProjectWizard {
    val icon: Icon
    val name: String
    fun createStep(parent: NewProjectWizardStep): NewProjectWizardStep
}

class BaseLanguageGeneratorNewProjectWizard(context: WizardContext, wizard: LanguageGeneratorNewProjectWizard) {
    fun createStep(context: WizardContext): NewProjectWizardStep = NewProjectWizardStep.Base(context)
}

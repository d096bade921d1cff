/*
 * Registers "Laravel" with its icon as a language entry in the new-project wizard, and adds no
 * wizard step of its own.
 */
package com.selvotec.plugin.wizard

import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.ide.wizard.language.LanguageGeneratorNewProjectWizard
import icons.LaravelIcons
import javax.swing.Icon

class LaravelProjectWizard : LanguageGeneratorNewProjectWizard {
    override val icon: Icon = LaravelIcons.laravel
    override val name: String = "Laravel"

    override fun createStep(parent: NewProjectWizardStep): NewProjectWizardStep {
        // The parent step is returned unchanged.
        return parent
    }
}

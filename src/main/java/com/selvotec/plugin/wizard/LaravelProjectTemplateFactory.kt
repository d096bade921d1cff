/*
 * Offers the Laravel project template with no groups, and every call of createTemplates returns
 * one new LaravelProjectGenerator, whatever group it is given.
 */
package com.selvotec.plugin.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.platform.ProjectTemplate
import com.intellij.platform.ProjectTemplatesFactory

class LaravelProjectTemplateFactory : ProjectTemplatesFactory() {
    override fun getGroups(): Array<String> = arrayOf()

    override fun createTemplates(group: String?, context: WizardContext): Array<ProjectTemplate> = arrayOf(
        LaravelProjectGenerator()
    )
}

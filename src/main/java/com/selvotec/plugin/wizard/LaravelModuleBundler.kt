/*
 * Adapts LaravelProjectGenerator through WebTemplateNewProjectWizard into a module builder that is
 * always offered, since isAvailable returns true.
 */
package com.selvotec.plugin.wizard

import com.intellij.ide.util.projectWizard.WebTemplateNewProjectWizard
import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter

class LaravelModuleBundler : GeneratorNewProjectWizardBuilderAdapter(
    WebTemplateNewProjectWizard(LaravelProjectGenerator())
) {

  override fun isAvailable(): Boolean {
    return true
  }

}

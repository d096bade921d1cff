/*
 * First popup step, which lists candidate contracts by FQN with the icon of their injection type.
 * Choosing one edits no code; it opens the placement step and passes on the chosen contract and
 * the callback unchanged.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import javax.swing.Icon

class FacadeContractReplacementSelectionListStep(
    private val project: Project,
    contracts: List<FacadeDependency>,
    private val onChosenCallback: (position: DependencyPlacement, contract: FacadeDependency) -> Unit
) : BaseListPopupStep<FacadeDependency>(
    "Select Replacement Contract",
    contracts
) {
    override fun getIconFor(value: FacadeDependency): Icon {
        return value.type.icon
    }
    
    override fun getTextFor(value: FacadeDependency): String {
        return value.fqn.value
    }
    
    override fun onChosen(
        selectedValue: FacadeDependency,
        finalChoice: Boolean
    ): PopupStep<*> {
        // Returning a step makes the popup show it next.
        return FacadeContractDependencyPositionListStep(project, selectedValue, onChosenCallback)
    }
}

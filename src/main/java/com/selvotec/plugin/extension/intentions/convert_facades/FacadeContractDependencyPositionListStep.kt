/*
 * Second popup step, which offers constructor or method placement for the contract chosen in the
 * first step. Choosing an entry calls the callback with that placement and the stored contract
 * inside a write command named Creating dependency.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.selvotec.plugin.common.threading.runWriteCommand
import icons.LaravelIcons
import javax.swing.Icon

class FacadeContractDependencyPositionListStep(
    private val project: Project,
    private val contract: FacadeDependency,
    private val onChosenCallback:
        (position: DependencyPlacement, contract: FacadeDependency) -> Unit
) :
    BaseListPopupStep<DependencyPlacement>(
        "Select Dependency Placement",
        DependencyPlacement.entries.toList())
{
    override fun getIconFor(value: DependencyPlacement): Icon = when (value)
    {
        DependencyPlacement.CONSTRUCTOR -> LaravelIcons.phpClass
        DependencyPlacement.METHOD -> LaravelIcons.phpMethod
    }

    override fun getTextFor(value: DependencyPlacement):String = when (value)
    {
        DependencyPlacement.CONSTRUCTOR -> "Add to Constructor"
        DependencyPlacement.METHOD -> "Add to Method"
    }

    override fun onChosen(
        selectedValue: DependencyPlacement,
        finalChoice: Boolean
    ): PopupStep<*>? {
        runWriteCommand(project, "Creating dependency"){
            onChosenCallback(selectedValue, contract)
        }
        // Returning null means there is no further step, so the popup closes after the choice.
        return null
    }
}

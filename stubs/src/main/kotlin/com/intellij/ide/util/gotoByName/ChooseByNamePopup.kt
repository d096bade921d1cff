// Stand-in for the IntelliJ Platform's go-to-by-name popup: the user types a name and gets the
// model's element of that name; a launcher run types [ChooseByNamePopup.typed].
package com.intellij.ide.util.gotoByName

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import java.awt.GraphicsEnvironment
import javax.swing.JOptionPane

interface ChooseByNamePopupComponent {
    abstract class Callback {
        abstract fun elementChosen(element: Any?)
    }
}

abstract class SimpleChooseByNameModel(project: Project, val promptText: String, helpId: String?) {
    abstract fun getNames(): Array<String>
    abstract fun getElementsByName(name: String, pattern: String): Array<Any>
    abstract fun getElementName(element: Any): String?
}

class ChooseByNamePopup private constructor(private val model: SimpleChooseByNameModel) : ChooseByNamePopupComponent {
    companion object {
        /** What a run without a user types; unset, a display is needed. */
        @JvmStatic
        var typed: String? = null

        @JvmStatic
        fun createPopup(project: Project, model: SimpleChooseByNameModel, context: PsiElement?) = ChooseByNamePopup(model)
    }

    /** Prints the names offered and chooses the element of the typed (or picked) name. */
    fun invoke(callback: ChooseByNamePopupComponent.Callback, modalityState: ModalityState, allowMultipleSelection: Boolean) {
        val names = model.getNames()
        println("popup \"${model.promptText}\": ${names.joinToString()}")
        val name = typed ?: if (GraphicsEnvironment.isHeadless()) null
        else JOptionPane.showInputDialog(null, model.promptText, "Go to", JOptionPane.PLAIN_MESSAGE, null, names, null) as String?
        val element = name?.let { model.getElementsByName(it, it).firstOrNull() }
        if (element == null) println("popup: nothing chosen") else callback.elementChosen(element)
    }
}

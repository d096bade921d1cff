package com.lorlalin.plugin_pack.ui

import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.awt.RelativePoint
import java.awt.EventQueue
import java.awt.event.ActionEvent
import java.awt.event.MouseEvent
import javax.swing.JComponent

object PopupHelper {
    fun findRelativePointFromEvent(e: ActionEvent, fallbackComponent: JComponent): RelativePoint {
        // An ActionEvent's source is the component that fired it; a mouse click that fired it is
        // the AWT event being dispatched, while keyboard or programmatic triggers have none.
        val mouseEvent = EventQueue.getCurrentEvent() as? MouseEvent
        // Without a mouse event, the popup falls back to a location guessed from the component.
        return mouseEvent?.let { RelativePoint(it) }
            ?: JBPopupFactory.getInstance().guessBestPopupLocation(fallbackComponent)
    }

    fun <T> showChooser(
        title: String,
        items: List<T>,
        point: com.intellij.ui.awt.RelativePoint,
        onItemChosen: (T) -> Unit,
    ) {
        // Passes the chosen entry to the callback and closes the popup
        val step: ListPopupStep<T> = object : BaseListPopupStep<T>(title, items) {
            override fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>? {
                onItemChosen(selectedValue)
                // FINAL_CHOICE ends the popup after one pick, so no submenu opens.
                return PopupStep.FINAL_CHOICE
            }
        }
        JBPopupFactory.getInstance().createListPopup(step).show(point)
    }
}

package com.selvotec.plugin.toolwindow.logViewer

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import java.awt.Component
import java.awt.Container
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JTextPane

/** The log viewer as the IDE opens it: the factory plugin.xml registers fills a tool window. */
fun openLogViewer(project: Project): JComponent {
    // Throws unless exactly one registered tool window has the id "Laravel Logs", so a second
    // registration with that id fails every log viewer test.
    val entry = PluginManager.extensionsOf("com.intellij.toolWindow").single { it.attributes["id"] == "Laravel Logs" }
    val toolWindow = ToolWindow()
    (entry.instance as ToolWindowFactory).createToolWindowContent(project, toolWindow)
    // The factory must add exactly one content; none or several make single() throw.
    return toolWindow.contentManager.contents.single().component
}

/**
 * Pre-order, depth first: the receiver comes first, then each child's whole subtree in child
 * order.
 */
fun Component.descendants(): Sequence<Component> = sequence {
    yield(this@descendants)
    if (this@descendants is Container) components.forEach { yieldAll(it.descendants()) }
}

/**
 * Throws NoSuchElementException when no component of type T matches, rather than returning null.
 */
inline fun <reified T : Component> Component.find(crossinline predicate: (T) -> Boolean = { true }): T =
    descendants().filterIsInstance<T>().first { predicate(it) }

fun Component.mouseClick() = dispatchEvent(MouseEvent(this, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1))

/** Clicks the text [linkText] in the card text that shows it. */
fun JComponent.clickText(linkText: String) {
    val pane = find<JTextPane> { linkText in it.text }
    // Swing's modelToView2D gives null while the pane has no positive size; the large height lets
    // the whole text lay out.
    pane.setSize(900, 3000)
    // One character into the link text, and one pixel below the top of its line, so the click
    // lands inside the text, not on its edge.
    val bounds = pane.modelToView2D(pane.text.indexOf(linkText) + 1).bounds
    pane.dispatchEvent(MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, bounds.x, bounds.y + 1, 1, false, MouseEvent.BUTTON1))
}

/** Answers the dialogs [block] opens with [answer]; returns their titles in order. */
fun answeringDialogs(answer: (DialogWrapper) -> Boolean, block: () -> Unit): List<String> {
    val titles = mutableListOf<String>()
    DialogWrapper.answer = { titles.add(it.title); answer(it) }
    try {
        block()
    } finally {
        // Reset in finally so a failing block does not leave the answering hook set for later
        // tests.
        DialogWrapper.answer = null
    }
    return titles
}

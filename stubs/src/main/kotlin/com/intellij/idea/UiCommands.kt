// Stand-in for the IDE's status bar and Alt+Enter menu, for the launcher: shows a registered
// status-bar widget, and lists or invokes the registered intentions at a caret.
package com.intellij.idea

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager
import com.intellij.psi.PsiFile
import java.io.PrintStream

/** Puts the widget of the factory registered as [id] on the project's status bar, as the IDE does, and prints its text. */
fun showWidget(launcher: Launcher, out: PrintStream, id: String): Int {
    val factory = PluginManager.extensionsOf("com.intellij.statusBarWidgetFactory")
        .firstOrNull { it.attributes["id"] == id }?.instance as? StatusBarWidgetFactory
    if (factory == null) {
        out.println("no status bar widget $id")
        return 1
    }
    val manager = launcher.project.getService(StatusBarWidgetsManager::class.java)
    manager.updateWidget(factory)
    out.println(manager.statusBar.getWidgetText(id) ?: "widget $id is hidden")
    return 0
}

/**
 * Lists the texts of the intentions available at [offset], or, given [name], invokes that one. Each
 * popup it opens takes the item named by one of [choices], else its first item; the changed files
 * are saved and printed.
 */
fun runIntention(launcher: Launcher, out: PrintStream, file: PsiFile, offset: Int, name: String?, choices: List<String>): Int {
    val editor = Editor(Document(file.text), offset, file)
    val available = launcher.languageExtensions<IntentionAction>("com.intellij.intentionAction", file)
        .filter { it.isAvailable(file.project, editor, file) }
    if (name == null) {
        out.println("${available.size} intention(s)")
        available.forEach { out.println(it.getText()) }
        return 0
    }
    val intention = available.firstOrNull { it.getText() == name }
    if (intention == null) {
        out.println("no intention \"$name\" here")
        return 1
    }
    val answer = ListPopup.answer
    ListPopup.answer = { step -> choose(out, step, choices) }
    try {
        // Invoked outside any command or write action. The IDE wraps an intention whose
        // startInWriteAction() is true in both.
        intention.invoke(file.project, editor, file)
    } finally {
        ListPopup.answer = answer
    }
    launcher.printFiles(saveChanged(file.virtualFile))
    return 0
}

/** The index of the item of [step] named in [choices], else 0; prints the popup with the chosen item marked. */
private fun <T> choose(out: PrintStream, step: ListPopupStep<T>, choices: List<String>): Int {
    val texts = step.getValues().map { step.getTextFor(it) }
    val chosen = texts.indexOfFirst { it in choices }.coerceAtLeast(0)
    out.println("popup \"${step.getTitle()}\"")
    texts.forEachIndexed { index, text -> out.println("${if (index == chosen) "  * " else "    "}$text") }
    return chosen
}

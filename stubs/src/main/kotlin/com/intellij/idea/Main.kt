// Stand-in for the IDE's start: loads plugin.xml, opens a project folder, runs the startup
// activities, then performs one user action (or several, one after the other) through the registered
// extensions and prints the result.
package com.intellij.idea

import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import kotlinx.coroutines.runBlocking
import java.awt.Component
import java.awt.Container
import java.awt.GraphicsEnvironment
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.concurrent.CountDownLatch
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPasswordField
import javax.swing.JScrollBar
import javax.swing.JSpinner
import javax.swing.JTabbedPane
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent
import java.io.File
import java.io.PrintStream
import kotlin.system.exitProcess

const val USAGE = """usage: <project-folder> <command> [arguments] [+ <command> [arguments]]...
commands (joined by +, they run one after the other on the same project):
  markers FILE    line markers of a file, with their tooltips and targets
  complete FILE:LINE:COL [--smart]    lookup strings (with tail and type text) offered at the caret (by smart completion)
  goto FILE:LINE:COL        declaration targets at the caret
  usages FILE:LINE:COL      usages of the element at the caret (references and usage searchers)
  rename FILE:LINE:COL NEWNAME    renames the PHP class named at the caret (else the file), prints the changed files
  inspect FILE    problems the inspections find in a file, with their quick fixes
  fix FILE:LINE:COL FIX-NAME    applies the named quick fix of the problem at the caret, prints the changed files and the problems left
  toolwindow ID   opens a tool window: prints its component tree, shows it when there is a display
  widget ID       puts the registered status-bar widget on the status bar, prints its text or that it is hidden
  settings NAME [LABEL=true|false]...    opens the settings page NAME, prints its component tree; sets each check
                  box LABEL, applies the page and prints it again
  intention FILE:LINE:COL [NAME] [--choose=ITEM ...]    intentions at the caret; with NAME invokes it (each popup takes the
                  item named by --choose, else its first), prints the changed files
  action ID [NAME] [LABEL=VALUE]...    runs a registered action; a dialog it opens gets NAME in its first
                  text field (or popup) and VALUE in the field labelled LABEL (LABEL=true|false ticks the check box
                  LABEL; a NAME of a button on the dialog's left presses it), and is confirmed; prints the files and
                  data sources created
  qodana          calls the registered Qodana workflow extensions as an analysis run does, prints their reports
  new-project DIR [LABEL=VALUE]...    (no project folder before it) fills in the New Project form of the registered
                  generator (check box LABEL=true|false, combo box LABEL=ITEM, Interpreter=NAME), prints it, and when it
                  is valid creates the project in DIR, prints the balloon and the log its button opens"""

/**
 * Runs the actions on the command line against one project and then ends the process with their
 * exit code, whereas the IDE's Main starts the application and keeps it running until the user
 * quits.
 */
fun main(args: Array<String>) {
    exitProcess(Launcher(System.out).run(args))
}

class Launcher(private val out: PrintStream) {
    lateinit var project: Project

    /** Runs one command as the IDE would; returns the exit code. */
    fun run(args: Array<String>): Int {
        if (args.size >= 2 && args[0] == "new-project") return newProject(out, args[1], args.drop(2))
        if (args.size < 2) return usage()
        val folder = File(args[0])
        if (!folder.isDirectory) {
            out.println("not a folder: $folder")
            return 2
        }
        if (PluginManager.descriptor == null) {
            out.println("META-INF/plugin.xml is not on the class path")
            return 2
        }
        project = ProjectManager.getInstance().loadAndOpenProject(folder)
        runStartupActivities()
        // Commands joined by `+` are the user's actions in one session, one after the other.
        val commands = args.drop(1).fold(listOf(listOf<String>())) { all, arg ->
            if (arg == "+") all + listOf(listOf()) else all.dropLast(1) + listOf(all.last() + arg)
        }
        return commands.fold(0) { code, command -> if (code == 0) perform(command) else code }
    }

    /** Performs one user action. */
    private fun perform(command: List<String>): Int {
        val rest = command.drop(1)
        return when (command.firstOrNull()) {
            "markers" -> markers(rest.singleOrNull() ?: return usage())
            "complete" -> if (rest.size == 1 || rest.size == 2 && rest[1] == "--smart") complete(rest[0], rest.size == 2) else usage()
            "goto" -> goto(rest.singleOrNull() ?: return usage())
            "usages" -> usages(rest.singleOrNull() ?: return usage())
            "rename" -> if (rest.size == 2) rename(rest[0], rest[1]) else usage()
            "inspect" -> inspect(rest.singleOrNull() ?: return usage())
            "fix" -> if (rest.size == 2) fix(rest[0], rest[1]) else usage()
            "toolwindow" -> toolWindow(rest.singleOrNull() ?: return usage())
            "widget" -> showWidget(this, out, rest.singleOrNull() ?: return usage())
            "settings" -> if (rest.isNotEmpty()) showSettings(this, out, rest[0], rest.drop(1)) else usage()
            "intention" -> intention(rest)
            "action" -> if (rest.isNotEmpty()) performAction(project, rest[0], rest.drop(1), out) else usage()
            "qodana" -> runQodana(this, out)
            else -> usage()
        }
    }

    private fun usage(): Int {
        out.println(USAGE)
        return 2
    }

    private fun runStartupActivities() {
        for (activity in ExtensionPointName<ProjectActivity>("com.intellij.postStartupActivity").extensionList) {
            // Each startup activity runs to its end on this thread, one after the other, before
            // any command starts; the IDE launches these activities in coroutines after the
            // project opens and does not wait for them.
            runBlocking { activity.execute(project) }
        }
    }

    /** The parsed file at a project-relative path. */
    private fun psiFile(path: String): PsiFile? {
        val file = project.baseDir.findFileByRelativePath(path)
        val psi = file?.let { PsiManager.getInstance(project).findFile(it) }
        if (psi == null) out.println("no such file: $path")
        return psi
    }

    /** Extensions of a language-bound extension point that apply to [file]'s language. */
    fun <T> languageExtensions(name: String, file: PsiFile): List<T> =
        PluginManager.extensionsOf(name).filter { entry ->
            val language = entry.attributes["language"]
            language == null || language == "any" || file.language.id == language || file.language.isKindOf(
                com.intellij.lang.Language.findLanguageByID(language) ?: return@filter false
            )
        }.mapNotNull {
            @Suppress("UNCHECKED_CAST")
            it.instance as T?
        }

    /** The file and offset of a `FILE:LINE:COL` caret. */
    private fun caret(spec: String): Pair<PsiFile, Int>? {
        val parts = spec.split(':')
        val line = parts.getOrNull(parts.size - 2)?.toIntOrNull()
        val column = parts.lastOrNull()?.toIntOrNull()
        if (parts.size < 3 || line == null || column == null) {
            out.println("not a FILE:LINE:COL caret: $spec")
            return null
        }
        val file = psiFile(parts.dropLast(2).joinToString(":")) ?: return null
        return file to Document(file.text).getLineStartOffset(line - 1) + column - 1
    }

    private fun intention(rest: List<String>): Int {
        val (options, words) = rest.partition { it.startsWith("--choose=") }
        if (words.size !in 1..2) return usage()
        val (file, offset) = caret(words[0]) ?: return 1
        return runIntention(this, out, file, offset, words.getOrNull(1), options.map { it.removePrefix("--choose=") })
    }

    private fun complete(spec: String, smart: Boolean): Int {
        val (file, offset) = caret(spec) ?: return 1
        val lookups = complete(this, file, offset, if (smart) CompletionType.SMART else CompletionType.BASIC)
        out.println("${lookups.size} lookup(s) at $spec")
        lookups.forEach { out.println(presentation(it)) }
        return 0
    }

    private fun goto(spec: String): Int {
        val (file, offset) = caret(spec) ?: return 1
        val targets = gotoTargets(file, offset)
        out.println("${targets.size} target(s) at $spec")
        targets.forEach { out.println("${location(it)} ${describe(it)}") }
        return 0
    }

    private fun usages(spec: String): Int {
        val (file, offset) = caret(spec) ?: return 1
        val target = usageTarget(file, offset)
        if (target == null) {
            out.println("nothing to find usages of at $spec")
            return 1
        }
        val usages = findUsages(target)
        out.println("${usages.size} usage(s) of ${describe(target)}")
        usages.forEach { out.println("${location(it)} ${describe(it)}") }
        return 0
    }

    private fun rename(spec: String, newName: String): Int {
        val (file, offset) = caret(spec) ?: return 1
        // Nobody answers a dialog here: it takes its default button, as Enter would.
        val answer = DialogWrapper.answer
        DialogWrapper.answer = answer ?: { dialog ->
            out.println("dialog \"${dialog.title}\": default button")
            out.print(componentTree(dialog.contentPane))
            true
        }
        val changed = try {
            renameElement(file, offset, newName)
        } finally {
            DialogWrapper.answer = answer
        }
        out.println("${changed.size} changed file(s)")
        printFiles(changed)
        return 0
    }

    private fun inspect(path: String): Int {
        printProblems(inspect(this, psiFile(path) ?: return 1))
        return 0
    }

    /** Each problem as `path:line:col message`, then the names of its quick fixes. */
    private fun printProblems(problems: List<ProblemDescriptor>) {
        for (problem in problems) {
            val start = problem.psiElement.textRange.startOffset
            val column = start - problem.psiElement.containingFile.text.lastIndexOf('\n', start - 1)
            out.println("${location(problem.psiElement)}:$column ${problem.descriptionTemplate}")
            problem.fixes.forEach { out.println("  fix: ${it.getName()}") }
        }
        out.println("${problems.size} problem(s)")
    }

    private fun fix(spec: String, name: String): Int {
        val (file, offset) = caret(spec) ?: return 1
        val problem = inspect(this, file).firstOrNull { problem ->
            problem.psiElement.textRange.let { offset >= it.startOffset && offset < it.endOffset } && problem.fixes.any { it.getName() == name }
        }
        if (problem == null) {
            out.println("no fix \"$name\" at $spec")
            return 1
        }
        // The quick fix is applied outside any write action or command, whereas the IDE runs
        // applyFix inside a write command unless the fix asks to start outside one.
        problem.fixes.first { it.getName() == name }.applyFix(project, problem)
        // The file itself is shown even when only settings changed.
        printFiles(saveChanged(file.virtualFile))
        out.println("--- problems left")
        printProblems(inspect(this, PsiManager.getInstance(project).findFile(file.virtualFile)!!))
        return 0
    }

    private fun markers(path: String): Int {
        val file = psiFile(path) ?: return 1
        val elements = PsiTreeUtil.collectElementsOfType(file, PsiElement::class.java).toList()
        val markers = mutableListOf<LineMarkerInfo<*>>()
        for (provider in languageExtensions<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider", file)) {
            // Only collectSlowLineMarkers is called, so a marker that a provider returns from
            // getLineMarkerInfo is not collected; the IDE's highlighting pass asks
            // getLineMarkerInfo for each element as well.
            provider.collectSlowLineMarkers(elements, markers)
        }
        out.println("${markers.size} marker(s) in $path")
        for (marker in markers) {
            out.println("${location(marker.element)} ${describe(marker.element)}: ${marker.lineMarkerTooltip}")
            if (marker is RelatedItemLineMarkerInfo<*>) {
                marker.targets.forEach { out.println("  -> ${location(it)} ${describe(it)}") }
            }
        }
        return 0
    }

    private fun toolWindow(id: String): Int {
        val entry = PluginManager.extensionsOf("com.intellij.toolWindow").firstOrNull { it.attributes["id"] == id }
        val factory = entry?.instance as? ToolWindowFactory
        if (factory == null) {
            out.println("no tool window $id")
            return 1
        }
        val toolWindow = ToolWindow()
        // The content is created at once, without calling the factory's init or checking
        // shouldBeAvailable, whereas the IDE's tool window manager does both before it registers
        // the window.
        factory.createToolWindowContent(project, toolWindow)
        val component = toolWindow.contentManager.contents.singleOrNull()?.component
            ?: JTabbedPane().apply { toolWindow.contentManager.contents.forEach { addTab(it.displayName, it.component) } }
        out.println("tool window $id")
        out.print(componentTree(component))
        showUntilClosed(id, component)
        return 0
    }

    /** Shows [component] in a window and waits until the user closes it; only where there is a display. */
    fun showUntilClosed(title: String, component: JComponent) {
        if (GraphicsEnvironment.isHeadless() || ApplicationManager.getApplication().isUnitTestMode) return
        val closed = CountDownLatch(1)
        SwingUtilities.invokeLater {
            JFrame(title).apply {
                defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
                contentPane = component
                setSize(1100, 700)
                setLocationRelativeTo(null)
                addWindowListener(object : WindowAdapter() {
                    override fun windowClosed(e: WindowEvent) = closed.countDown()
                })
                isVisible = true
            }
        }
        closed.await()
    }

    /** `path:line` of an element, the path relative to the project folder where it lies inside. */
    fun location(element: PsiElement): String {
        val file = element.containingFile
        val virtualFile = file?.virtualFile ?: return "<no file>"
        val line = file.text.substring(0, element.textRange.startOffset).count { it == '\n' } + 1
        return "${path(virtualFile)}:$line"
    }

    private fun path(file: VirtualFile): String = VfsUtilCore.getRelativePath(file, project.baseDir) ?: file.path

    /** Each file as `--- path`, then its text. */
    fun printFiles(files: Collection<VirtualFile>) {
        for (file in files) {
            out.println("--- ${path(file)}")
            out.print(VfsUtilCore.loadText(file))
        }
    }

    private fun describe(element: PsiElement): String {
        val text = element.text.lineSequence().firstOrNull().orEmpty().trim()
        return "[${element.javaClass.simpleName}] ${if (text.length > 60) text.take(60) + "…" else text}"
    }
}

/** Saves the edited documents as the IDE does; returns [file] and every file they changed. */
fun saveChanged(file: VirtualFile): List<VirtualFile> {
    val documents = FileDocumentManager.getInstance()
    val changed = linkedSetOf(file)
    documents.unsavedFiles.mapNotNullTo(changed) { it.virtualFile }
    documents.saveAllDocuments()
    return changed.toList()
}

/** [component] and every component inside it. */
fun descendants(component: Component): List<Component> =
    listOf(component) + (component as? Container)?.components.orEmpty().flatMap { descendants(it) }

/**
 * What a Swing component tree shows, one line per visible component, indented by depth: its class
 * and its text; a list or combo box also gives its items as their renderers draw them.
 */
fun componentTree(component: Component): String = buildString { appendTree(component, 0) }

private fun StringBuilder.appendTree(component: Component, depth: Int) {
    if (!component.isVisible || component is JScrollBar) return
    val indent = "  ".repeat(depth)
    val type = generateSequence<Class<*>>(component.javaClass) { it.superclass }.first { it.simpleName.isNotEmpty() }.simpleName
    val shown = when (component) {
        is JLabel -> component.text.orEmpty()
        is AbstractButton -> component.text.orEmpty().ifEmpty { component.toolTipText.orEmpty() }
        is JPasswordField -> "*".repeat(component.password.size)
        is JTextComponent -> component.text.orEmpty().trimEnd()
        is JComboBox<*> -> rendered(component.renderer, component.selectedItem)
        is JSpinner -> component.value.toString()
        else -> ""
    }
    append(indent).append(type)
    if (shown.isNotEmpty()) append(": ").append(shown.replace("\n", "\n$indent    "))
    append('\n')
    when (component) {
        is JList<*> -> (0 until component.model.size).forEach {
            append(indent).append("  - ").append(rendered(component.cellRenderer, component.model.getElementAt(it))).append('\n')
        }
        is JComboBox<*> -> (0 until component.itemCount).forEach {
            append(indent).append("  - ").append(rendered(component.renderer, component.getItemAt(it))).append('\n')
        }
        is JSpinner, is JTextComponent -> {}
        is Container -> component.components.forEach { appendTree(it, depth + 1) }
    }
}

/** The texts of the labels a list renderer draws for [value], joined by " | ". */
@Suppress("UNCHECKED_CAST")
private fun rendered(renderer: javax.swing.ListCellRenderer<*>, value: Any?): String {
    val drawn = (renderer as javax.swing.ListCellRenderer<Any?>).getListCellRendererComponent(JList(), value, -1, false, false)
    fun texts(c: Component): List<String> = when (c) {
        is JLabel -> listOf(c.text.orEmpty())
        is Container -> c.components.flatMap { texts(it) }
        else -> emptyList()
    }
    return texts(drawn).filter { it.isNotBlank() }.joinToString(" | ").ifEmpty { value.toString() }
}

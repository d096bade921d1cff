// Stand-in for the IDE's New Project dialog, for the launcher: fills in the registered generator's
// form as the user would, and creates the project when the form is valid.
package com.intellij.idea

import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.util.EnvironmentUtil
import com.jetbrains.php.run.PhpRunConfigurationInterpreterCombobox
import java.io.File
import java.io.PrintStream
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** The `new-project` command (see USAGE). */
fun newProject(out: PrintStream, dir: String, options: List<String>): Int {
    @Suppress("UNCHECKED_CAST")
    val generator = DirectoryProjectGenerator.EP_NAME.extensionList.first() as DirectoryProjectGenerator<Any?>
    val peer = generator.createPeer()
    val form = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
    peer.buildUI(object : SettingsStep {
        override fun addSettingsComponent(component: JComponent) {
            form.add(component)
        }
    })
    val shown = descendants(form)
    val interpreter = shown.filterIsInstance<PhpRunConfigurationInterpreterCombobox>().first().getComboBox()
    // The host reports the shown interpreter once the form listens; here that ran before, so the
    // user confirms it.
    interpreter.selectedItem = interpreter.selectedItem
    for (option in options) {
        val (label, value) = option.substringBefore('=') to option.substringAfter('=', "")
        val checkBox = shown.filterIsInstance<JCheckBox>().firstOrNull { it.text == label }
        val comboBox = if (label == "Interpreter") interpreter
        else shown.filterIsInstance<JLabel>().firstOrNull { it.text == "$label:" }?.labelFor as? JComboBox<*>
        when {
            checkBox != null -> if (checkBox.isSelected != value.toBoolean()) checkBox.doClick(0)
            comboBox != null -> comboBox.selectedIndex = (0 until comboBox.itemCount).firstOrNull { "${comboBox.getItemAt(it)}" == value } ?: -1
            else -> return 1.also { out.println("no field \"$label\" shown") }
        }
    }
    out.println("new project: ${generator.getName()}")
    out.print(componentTree(form))
    peer.validate()?.let {
        out.println("invalid: ${it.message}")
        return 1
    }
    // Composer finds packages in the stand-in's repository only (see its config.json).
    EnvironmentUtil.getEnvironmentMap()["COMPOSER_HOME"] = File("stubs/composer").absolutePath
    val project = ProjectManager.getInstance().loadAndOpenProject(File(dir).apply { mkdirs() })
    val balloons = mutableListOf<Notification>()
    project.messageBus.connect().subscribe(Notifications.TOPIC, Notifications { balloons.add(it) })
    generator.generateProject(project, project.baseDir, peer.getSettings(), object : Module {})
    for (balloon in balloons) {
        out.println("balloon ${balloon.type}: ${balloon.title}: ${balloon.content}")
        // Every action of every balloon runs at once, whereas in the IDE a notification's action
        // runs only when the user clicks it.
        balloon.actions.forEach { it.actionPerformed(AnActionEvent(DataContext(project), null)) }
    }
    for (file in FileEditorManager.getInstance(project).openFiles) {
        out.println("--- opened ${file.name}")
        out.print(VfsUtilCore.loadText(file))
    }
    return 0
}

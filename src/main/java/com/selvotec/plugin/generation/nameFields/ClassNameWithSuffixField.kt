/*
 * Wraps a TextNameField in a horizontal panel that shows the class suffix after the typed name,
 * plus a "?" link that edits the suffix in a dialog. The suffix is read from the class settings on
 * every access, so after changeClassSuffix the label, its tooltip and the result name all use the
 * new value. The panel is built lazily the first time getComponent is called. Most methods
 * delegate to the inner text field, but getResultName decides whether to append the suffix.
 */
package com.selvotec.plugin.generation.nameFields

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.JBColor
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.lorlalin.plugin_pack.ui.StringEditDialog
import com.lorlalin.plugin_pack.ui.TextValidator
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JPanel

class ClassNameWithSuffixField(project: Project, private val classSettings: ClassCodeGenerationSettings) : NameField {
    private val settings = LaravelIdeaSettings.getInstance(project)
    /**
     * A computed getter rather than a stored value, so each read asks the settings again.
     */
    private val classSuffix
        get() = classSettings.getClassSuffix(settings)

    private val textNameField = TextNameField(project, classSettings.getValidator(), classSettings.getCompletionProvider(settings))
    private val suffixLabel by lazy { JBLabel(classSuffix) }
    /**
     * The panel's init calls update(), which touches suffixLabel, so the label is always created
     * before the panel finishes building.
     */
    private val panel by lazy {
        JPanel().apply {
            border = BorderFactory.createEmptyBorder(5, 0, 5, 0)
            update()
            suffixLabel.border = BorderFactory.createEmptyBorder(0, 5,0,0)
            suffixLabel.foreground = JBColor.GRAY
            textNameField.getComponent().border = BorderFactory.createEmptyBorder()

            // Opens the edit dialog with a validator that accepts any text. Cancelling yields null
            // and leaves everything unchanged, and an unchanged value is neither saved nor
            // refreshed.
            val linkLabel = ActionLink("?") {
                val validator = object : TextValidator {
                    override fun validate(text: String): String? = null
                }
                val newSuffix = StringEditDialog(
                    project,validator,
                    "Class suffix",
                    "Class suffix:",
                    "<html>Class suffix will be automatically added<br>to the class names</html>",
                ).showAndGetValue(classSuffix) ?: return@ActionLink
                if (newSuffix != classSuffix) {
                    classSettings.changeClassSuffix(settings, newSuffix)
                    update()
                }
            }

            linkLabel.isFocusable = false
            linkLabel.toolTipText = "Edit class suffix"

            layout = BoxLayout(this, BoxLayout.X_AXIS)
            add(textNameField.getComponent())
            add(suffixLabel)
            add(linkLabel)
        }
    }

    /**
     * Copies the current suffix into the label. An empty suffix also clears the tooltip.
     */
    private fun update(){
        suffixLabel.text = classSuffix
        if (suffixLabel.text.isNotEmpty()){
            suffixLabel.toolTipText = "'"+suffixLabel.text + "' suffix will be added to the class name. This behaviour and/or suffix can be changed in the File | Settings | Languages & Frameworks | Laravel Idea | Code generation"
        } else {
            suffixLabel.toolTipText = ""
        }
    }

    override fun getComponent() = panel

    override fun getComponentToFocus() = textNameField.getComponentToFocus()

    override fun validate() = textNameField.validate()

    /**
     * An empty name is returned as is. A name that already ends with the suffix and is not just
     * the suffix is kept. Otherwise the suffix is appended only when the last character is a
     * lowercase letter or digit. With suffix "Component": "Alert" is kept because 'T'... rather,
     * "Alert" ends in 't' and becomes "AlertComponent"; "AlertComponent" stays; "Component"
     * becomes "ComponentComponent"; "AlertX" stays. With an empty suffix, any non-empty name ends
     * with "", so it is returned unchanged.
     */
    override fun getResultName(): String {
        val name = textNameField.getResultName()
        if (name.isEmpty())
            return name
        if (name != classSuffix && name.endsWith(classSuffix))
            return name
        return when(name.last()){
            in 'a'..'z', in '0'..'9' -> name + classSuffix
            else -> name
        }
    }

    override fun setName(name: String) = textNameField.setName(name)

    override fun addTextChangeListener(listener: (String) -> Unit) = textNameField.addTextChangeListener(listener)

    override fun setBaseDirectory(directory: VirtualFile?) = textNameField.setBaseDirectory(directory)


}

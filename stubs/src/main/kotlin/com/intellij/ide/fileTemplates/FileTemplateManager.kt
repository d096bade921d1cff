// Stand-in for the IntelliJ Platform's file templates: the plug-in's internal templates, registered
// in plugin.xml and read from fileTemplates/internal/<name>.<extension>.ft on the class path.
package com.intellij.ide.fileTemplates

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.project.Project
import java.io.File

class FileTemplateManager private constructor() {
    companion object {
        private val instance = FileTemplateManager()

        @JvmStatic
        fun getInstance(project: Project): FileTemplateManager = instance
    }

    /** The template plugin.xml registers as `<internalFileTemplate name=[templateName]/>`. */
    fun getInternalTemplate(templateName: String): FileTemplate {
        check(PluginManager.extensionsOf("com.intellij.internalFileTemplate").any { it.attributes["name"] == templateName }) {
            "no internal file template $templateName"
        }
        // The templates must lie in a directory on the class path, because a URI inside a jar
        // gives no File.
        val folder = File(FileTemplateManager::class.java.classLoader.getResource("fileTemplates/internal")!!.toURI())
        val file = folder.listFiles()!!.first { it.name.startsWith("$templateName.") && it.name.endsWith(".ft") }
        return FileTemplate(file.readText())
    }
}

/** Velocity in the host; here only `${NAME}` references, each replaced by its attribute (unknown ones stay). */
class FileTemplate(private val text: String) {
    fun getText(attributes: Map<String, Any?>): String =
        Regex("""\$\{(\w+)}""").replace(text) { attributes[it.groupValues[1]]?.toString() ?: it.value }
}

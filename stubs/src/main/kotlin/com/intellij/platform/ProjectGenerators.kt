// Stand-in for the IntelliJ Platform's project generators: a generator makes a project in a new
// folder from the settings its peer (the form of the New Project dialog) collects.
package com.intellij.platform

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

interface DirectoryProjectGenerator<T> {
    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName<DirectoryProjectGenerator<*>>("com.intellij.directoryProjectGenerator")
    }

    fun getName(): String
    fun getDescription(): String?
    fun getIcon(): Icon?
    fun createPeer(): ProjectGeneratorPeer<T>
    fun generateProject(project: Project, baseDir: VirtualFile, settings: T, module: Module)
}

interface ProjectTemplate {
    fun getName(): String
    fun getDescription(): String?
    fun getIcon(): Icon?
}

abstract class ProjectTemplatesFactory {
    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName<ProjectTemplatesFactory>("com.intellij.projectTemplatesFactory")
    }

    abstract fun getGroups(): Array<String>
    abstract fun createTemplates(group: String?, context: WizardContext): Array<ProjectTemplate>
}

// Stand-in for the IntelliJ Platform's console builders: they make a plain text console.
package com.intellij.execution.filters

import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project

class TextConsoleBuilder {
    fun getConsole(): ConsoleView = ConsoleView()
}

class TextConsoleBuilderFactory {
    companion object {
        private val instance = TextConsoleBuilderFactory()

        @JvmStatic
        fun getInstance(): TextConsoleBuilderFactory = instance
    }

    fun createBuilder(project: Project): TextConsoleBuilder = TextConsoleBuilder()
}

// Stand-in for the IntelliJ Platform's Kotlin helpers of the application: invokeLater runs at once.
package com.intellij.openapi.application

fun invokeLater(runnable: () -> Unit) = ApplicationManager.getApplication().invokeLater(runnable)

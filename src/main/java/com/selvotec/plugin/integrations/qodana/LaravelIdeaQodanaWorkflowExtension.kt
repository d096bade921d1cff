/*
 * Hooks into Qodana's workflow so that, after Qodana has loaded its configuration, the plugin's
 * project settings are brought up and, unless they report disabled, helper code generation is
 * announced and run.
 */
package com.selvotec.plugin.integrations.qodana

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.qodana.staticAnalysis.inspections.config.QodanaConfig
import org.jetbrains.qodana.staticAnalysis.workflow.QodanaWorkflowExtension
import org.jetbrains.qodana.util.QodanaMessageReporter

class LaravelIdeaQodanaWorkflowExtension : QodanaWorkflowExtension {
    override suspend fun afterConfiguration(config: QodanaConfig, project: Project) {
        val settings = LaravelIdeaSettings.getInstance(project)
        settings.afterProjectOpen(false)

        if (settings.disabled()) {
            return
        }

        QodanaMessageReporter.DEFAULT.reportMessage(3, "Laravel Idea: Helper Code Generation")

        // afterConfigurationTask runs on the EDT dispatcher, and this suspend call resumes only
        // once it has finished.
        withContext(Dispatchers.EDT) {
            settings.afterConfigurationTask()
        }
    }
}

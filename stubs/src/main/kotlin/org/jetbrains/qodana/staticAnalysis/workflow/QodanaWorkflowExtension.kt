// Stand-in for the Qodana plug-in's workflow hook: called once an analysis run is configured.
package org.jetbrains.qodana.staticAnalysis.workflow

import com.intellij.openapi.project.Project
import org.jetbrains.qodana.staticAnalysis.inspections.config.QodanaConfig

interface QodanaWorkflowExtension {
    suspend fun afterConfiguration(config: QodanaConfig, project: Project)
}

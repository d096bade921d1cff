package com.selvotec.plugin.extension.settings.metadata

import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.threading.runWithProgressThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.LaravelInfoChanged

/** Fetches the project's metadata again, as one background process, whenever its Laravel info is known or changes. */
class MetadataUpdateListener(private val project: Project) : LaravelInfoChanged {
    override fun changed() {
        val updater = MultiMetadataUpdater(LaravelIdeaSettings.getInstance(project), emptyList())
        // The UI step is empty, so the value that updateMetadata() returns is not used.
        runWithProgressThenUi(project, updater.processName, { updater.updateMetadata() }) {}
    }
}

/*
 * After a project opens, it publishes one LaravelInfoChanged notification on the project message
 * bus, and DumbAware lets it run while indexing is still in progress.
 */
package com.selvotec.plugin.extension

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.selvotec.plugin.extension.settings.LaravelInfoChanged

class LaravelIdeaPostStartupActivity : ProjectActivity, DumbAware {
    override suspend fun execute(project: Project) {
        val publisher = project.messageBus.syncPublisher(LaravelInfoChanged.TOPIC)
        publisher.changed()
    }
}

package com.selvotec.plugin.integrations.terminal.ui

import com.intellij.openapi.project.Project
import com.lorlalin.plugin_pack.container.ContainerConfigurable

/** The Artisan console settings page. */
class LaravelIdeaConsoleConfigurable(project: Project) : ContainerConfigurable("Artisan Console", { createContainer(project) })

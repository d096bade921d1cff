package com.selvotec.plugin.helperCodeGeneration.ui

import com.intellij.openapi.project.Project
import com.lorlalin.plugin_pack.container.ContainerConfigurable

/** The helper-code settings page. */
class HelperCodeConfigurable(project: Project) : ContainerConfigurable("Helper Code", { createContainer(project) })

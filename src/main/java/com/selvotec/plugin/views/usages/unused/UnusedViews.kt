/*
 * Finds project views that no code references and returns them as a map from view name to file.
 * Each used view is expanded to every path it could resolve to. A project view counts as unused
 * only when none of its own possible paths is in that set.
 */
package com.selvotec.plugin.views.usages.unused

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.ProjectViews
import com.selvotec.plugin.views.usages.ViewUsages

object UnusedViews {
  fun getUnusedViews(settings: LaravelIdeaSettings): Map<String, VirtualFile> {
    val moduleSystem = settings.moduleSystem
    val projectViews = moduleSystem.projectViews

    val usedFileNames = ViewUsages.getAllUsedViews(settings.project)
      .flatMap { projectViews.getPossibleViewPaths(it) }
      .toSet()

    val ignoreUnusedViews = settings.state.ignoreUnusedViews

    // Names with a colon, containing "components.", or starting with the livewire, errors or auth
    // prefixes are never reported. Views with no resolvable file, or listed in the ignore
    // settings, are dropped too.
    return projectViews
      .getAllViews()
      .filter { !it.contains(':') }
      .filter { !it.contains("components.") }
      .filter { !it.startsWith("livewire.") }
      .filter { !it.startsWith("errors.") }
      .filter { !it.startsWith("auth.") }
      .filter { viewName ->
        projectViews.getPossibleViewPaths(viewName).none { usedFileNames.contains(it) }
      }
      .mapNotNull { name -> projectViews.getViewFile(name)?.let { name to it } }
      .filter { ignoreUnusedViews[it.first] == null }
      .toMap()
  }
}

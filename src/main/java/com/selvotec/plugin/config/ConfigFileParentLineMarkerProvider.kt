/*
 * Adds a gutter icon to a PHP file when the configured list of config files holds a later entry
 * with the same name, pointing to that entry as the parent config file. The order of
 * settings.config.allConfigFiles decides which file counts as the parent: only entries after the
 * current file's own entry are checked, and the first match wins. The target PSI file is looked up
 * lazily, only when the icon is used.
 */
package com.selvotec.plugin.config

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class ConfigFileParentLineMarkerProvider : RelatedItemLineMarkerProvider() {
    override fun collectNavigationMarkers(
        element: PsiElement,
        result: MutableCollection<in RelatedItemLineMarkerInfo<*>>
    ) {
        if (element !is PhpFile) return
        val settings = LaravelIdeaSettings.getInstance(element.project)
        if (settings.disabled()) return

        val filePath = settings.getInProjectPath(element) ?: return
        val configFiles = settings.config.allConfigFiles
        // Stays null until the current file's entry is reached, so a same-named entry listed
        // before it is never taken as the parent.
        var findingName: String? = null
        for (configFile in configFiles) {
            if (configFile.path == filePath) {
                findingName = configFile.name
                // Skips comparing the current file's entry against itself.
                continue
            }
            if (findingName != null && configFile.name == findingName) {
                val builder = NavigationGutterIconBuilder
                    .create(LaravelIcons.parentConfigFile)
                    .setTargets(NotNullLazyValue.createValue {
                        // If the parent path no longer resolves to a PSI file, the target list is
                        // empty instead of holding null.
                        listOfNotNull(settings.getProjectPsiFile(configFile.path))
                    })
                    .setPopupTitle("Parent Config File: ${configFile.path}")
                    .setTooltipTitle("Parent Config File: ${configFile.path}")
                    .setTooltipText("Parent Config File: ${configFile.path}")
                result.add(builder.createLineMarkerInfo(element))
                // Stops after the first match, so a file gets at most one parent marker.
                break
            }
        }
    }
}

// Stand-in for the PHP plug-in's include path: the folders outside the project whose PHP code the
// IDE reads too, kept for the run.
package com.jetbrains.php.config.library

import com.intellij.openapi.project.Project

class PhpIncludePathManager {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): PhpIncludePathManager = project.getService(PhpIncludePathManager::class.java)
    }

    var includePath: List<String> = emptyList()
}

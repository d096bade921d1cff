// Stand-in for the IntelliJ Platform's path mappings between local and remote (interpreter) paths.
package com.intellij.util

class PathMappingSettings(val pathMappings: List<PathMapping> = emptyList()) {
    class PathMapping(val localRoot: String = "", val remoteRoot: String = "")
}

object AbstractPathMapper {
    /** [path] under the remote root of the first mapping whose local root holds it. */
    @JvmStatic
    fun convertToRemote(path: String, mappings: Collection<PathMappingSettings.PathMapping>): String? =
        mappings.firstOrNull { it.localRoot.isNotEmpty() && "$path/".startsWith(it.localRoot + "/") }?.let { it.remoteRoot + path.removePrefix(it.localRoot) }
}

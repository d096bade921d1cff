// Stand-in for the IntelliJ Platform's plug-in id.
package com.intellij.openapi.extensions

data class PluginId(val idString: String) {
    companion object {
        @JvmStatic
        fun getId(idString: String) = PluginId(idString)
    }
}

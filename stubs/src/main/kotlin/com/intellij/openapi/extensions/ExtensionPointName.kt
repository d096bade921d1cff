// Stand-in for the IntelliJ Platform's extension point name: its list holds the instances of the
// classes plugin.xml registers under that name.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginManager

class ExtensionPointName<T : Any>(val name: String) {
    @Suppress("UNCHECKED_CAST")
    val extensionList: List<T>
        get() = PluginManager.extensionsOf(name).mapNotNull { it.instance as T? }
}

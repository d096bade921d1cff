// Stand-in for the IntelliJ Platform's element with an icon: the icon for the given flags.
package com.intellij.openapi.util

import javax.swing.Icon

interface Iconable {
    fun getIcon(flags: Int): Icon?
}

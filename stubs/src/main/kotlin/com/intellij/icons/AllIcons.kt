// Stand-in for the IntelliJ Platform's icon set: blank placeholders of the list size.
package com.intellij.icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

/**
 * Every icon is the same EmptyIcon.ICON_16, unlike the platform's distinct drawn icons.
 */
object AllIcons {
    object General {
        @JvmField val Error: Icon = EmptyIcon.ICON_16
        @JvmField val Warning: Icon = EmptyIcon.ICON_16
        @JvmField val Information: Icon = EmptyIcon.ICON_16
        @JvmField val ProjectStructure: Icon = EmptyIcon.ICON_16
        @JvmField val Web: Icon = EmptyIcon.ICON_16
        @JvmField val GearPlain: Icon = EmptyIcon.ICON_16
        @JvmField val Settings: Icon = EmptyIcon.ICON_16
        @JvmField val ContextHelp: Icon = EmptyIcon.ICON_16
    }

    object Actions {
        @JvmField val Refresh: Icon = EmptyIcon.ICON_16
    }
}

package icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

/**
 * The plug-in's icons. The art is not part of this repository, so each one is a blank placeholder
 * of the gutter and list size.
 */
object LaravelIcons {
    @JvmField
    val laravel: Icon = EmptyIcon.ICON_16

    @JvmField
    val blade: Icon = EmptyIcon.ICON_16

    @JvmField
    val parentConfigFile: Icon = EmptyIcon.ICON_16

    @JvmField
    val phpClass: Icon = EmptyIcon.ICON_16

    @JvmField
    val phpInterface: Icon = EmptyIcon.ICON_16

    @JvmField
    val phpMethod: Icon = EmptyIcon.ICON_16

    @JvmField
    val route: Icon = EmptyIcon.ICON_16

    @JvmField
    val view: Icon = EmptyIcon.ICON_16
}

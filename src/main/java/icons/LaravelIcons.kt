package icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

/**
 * The plug-in's icons. The art is not part of this repository, so each one is a blank placeholder
 * of the gutter and list size.
 */
object LaravelIcons {
    /**
     * Every icon is the same 16×16 EmptyIcon instance.
     */
    private fun placeholder(): Icon = EmptyIcon.ICON_16

    @JvmField val laravel = placeholder()
    @JvmField val blade = placeholder()
    @JvmField val parentConfigFile = placeholder()
    @JvmField val phpClass = placeholder()
    @JvmField val phpInterface = placeholder()
    @JvmField val phpMethod = placeholder()
    @JvmField val route = placeholder()
    @JvmField val view = placeholder()
}

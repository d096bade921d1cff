// Stand-in for the IntelliJ Platform's UI constants: scaling (none: 1:1), borders, theme colors from
// the Swing look and feel's defaults, and fonts.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Font
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.CompoundBorder

object JBUI {
    /**
     * Returns its argument unchanged in this stub, while the platform's JBUI.scale multiplies it
     * by the IDE's scale factor for HiDPI screens.
     */
    @JvmStatic
    fun scale(i: Int): Int = i

    @JvmStatic
    fun insetsBottom(bottom: Int): Insets = Insets(0, 0, bottom, 0)

    private fun color(key: String, fallback: Color): Color = UIManager.getColor(key) ?: fallback

    object Borders {
        /**
         * These borders keep the given pixel sizes, whereas the platform's JBUI.Borders.empty
         * variants scale them like JBUI.scale does.
         */
        @JvmStatic fun empty(): JBEmptyBorder = JBEmptyBorder(0, 0, 0, 0)
        @JvmStatic fun empty(vertical: Int, horizontal: Int) = JBEmptyBorder(vertical, horizontal, vertical, horizontal)
        @JvmStatic fun empty(top: Int, left: Int, bottom: Int, right: Int) = JBEmptyBorder(top, left, bottom, right)
        @JvmStatic fun emptyLeft(left: Int) = JBEmptyBorder(0, left, 0, 0)
        @JvmStatic fun emptyRight(right: Int) = JBEmptyBorder(0, 0, 0, right)
        @JvmStatic fun emptyTop(top: Int) = JBEmptyBorder(top, 0, 0, 0)

        /** [outer] outside [inner]; [outer] goes inside instead when [outerFirst] is false. */
        @JvmStatic
        fun merge(inner: Border?, outer: Border?, outerFirst: Boolean): Border =
            if (outerFirst) CompoundBorder(outer, inner) else CompoundBorder(inner, outer)

        @JvmStatic
        fun customLine(color: Color, top: Int, left: Int, bottom: Int, right: Int): Border =
            BorderFactory.createMatteBorder(top, left, bottom, right, color)

        @JvmStatic
        fun customLineRight(color: Color): Border = customLine(color, 0, 0, 0, 1)
    }

    object CurrentTheme {
        object Separator {
            @JvmStatic fun color(): Color = color("Separator.foreground", Color.GRAY)
        }

        object Label {
            @JvmStatic fun foreground(): Color = color("Label.foreground", Color.BLACK)
            @JvmStatic fun disabledForeground(): Color = color("Label.disabledForeground", Color.GRAY)
            /**
             * Fixed colors in this stub, where the platform reads them from the current theme.
             */
            @JvmStatic fun errorForeground(): Color = Color(0xC7, 0x22, 0x2D)
            @JvmStatic fun warningForeground(): Color = Color(0xA4, 0x6C, 0x00)
        }

        object List {
            @JvmStatic
            fun background(selected: Boolean, focused: Boolean): Color =
                if (selected) color("List.selectionBackground", Color(0xD5, 0xE1, 0xF5))
                else color("List.background", Color.WHITE)
        }

        object Link {
            object Foreground {
                @JvmField val ENABLED: Color = Color(0x28, 0x5C, 0xC4)
            }
        }
    }

    object Fonts {
        private fun labelFont(): Font = UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 13)

        @JvmStatic fun label(): JBFont = JBFont(labelFont())
        @JvmStatic fun smallFont(): JBFont = JBFont(labelFont().deriveFont(labelFont().size2D - 2))
    }
}

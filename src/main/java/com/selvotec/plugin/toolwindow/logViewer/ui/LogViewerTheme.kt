/*
 * Gathers the colors, fonts and borders used by the log viewer, grouped into nested objects for
 * the issue list and the event card. Most values are looked up from the current IDE theme through
 * JBUI once, when each object is initialized. The stack-trace separator color is the exception: it
 * is read from the editor color scheme each time getSeparatorColor is called.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import java.awt.Color

object LogViewerTheme {

    val borderLineColor: Color = JBUI.CurrentTheme.Separator.color()
    val muteTextColor: Color = JBUI.CurrentTheme.Label.disabledForeground()
    val errorColor: Color = JBUI.CurrentTheme.Label.errorForeground()
    val warningColor: Color = JBUI.CurrentTheme.Label.warningForeground()
    /**
     * A fixed JBColor constant rather than a theme lookup.
     */
    val infoColor: JBColor = JBColor.BLUE
    val textColor: Color = JBUI.CurrentTheme.Label.foreground()
    val smallFont: JBFont = JBUI.Fonts.smallFont()
    val normalFont: JBFont = JBUI.Fonts.label()


    object IssueList {
        // Top 6, left 8, bottom 10, right 8, in scaled pixels.
        val borders: JBEmptyBorder = JBUI.Borders.empty(6, 8, 10, 8)
        // Arguments are (selected, focused); false, false gives the plain row background.
        val background: Color = JBUI.CurrentTheme.List.background(false, false)
        // Selected and focused row background.
        val selectionBackground: Color = JBUI.CurrentTheme.List.background(true, true)
        val selectionBorderRadius = JBUI.scale(16)

        val rowMainFont: JBFont = normalFont.asBold()
        val rowCountFont = smallFont
        val detailFont = smallFont
    }

    object EventCard {
        /**
         * Bold label font, enlarged by 2.
         */
        val titleFont: JBFont = normalFont.asBold().biggerOn(2f)

        object Detail {
            val font = normalFont
            val plainFont: JBFont = font.asPlain()
            val titleFont: JBFont = font.biggerOn(2f)
        }

        object Stacktrace {
            val vendorLineColor: Color = JBUI.CurrentTheme.Label.foreground()
            /**
             * App frames are drawn brighter than vendor frames so they stand out.
             */
            val appLineColor: Color = JBUI.CurrentTheme.Label.foreground().brighter()

            /**
             * Vendor links are darker than the enabled link color; app links use it unchanged.
             */
            val vendorLinkColor: Color = JBUI.CurrentTheme.Link.Foreground.ENABLED.darker()
            val appLinkColor: Color = JBUI.CurrentTheme.Link.Foreground.ENABLED

            private val callArgumentSeparatorAttribute = DefaultLanguageHighlighterColors.COMMA

            /**
             * Returns the foreground and background of the editor's comma attribute, as a pair.
             */
            fun getSeparatorColor(): Pair<Color, Color> = getSchemeColor(callArgumentSeparatorAttribute)
        }
    }

    private fun getSchemeColor(attr: TextAttributesKey): Pair<Color, Color> {
        // Falls back to the global scheme when no visible scheme is active.
        val scheme = EditorColorsManager.getInstance().activeVisibleScheme
            ?: EditorColorsManager.getInstance().globalScheme
        val elementAttribute = scheme.getAttributes(attr, true)
        // Colors the attribute leaves unset fall back to the scheme defaults, so both parts of the
        // pair are filled.
        val foregroundColor: Color = elementAttribute.foregroundColor ?: scheme.defaultForeground
        val backgroundColor: Color = elementAttribute.backgroundColor ?: scheme.defaultBackground
        return foregroundColor to backgroundColor
    }

}

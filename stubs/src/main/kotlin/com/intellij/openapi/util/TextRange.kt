// Stand-in for the IntelliJ Platform's text range: [startOffset, endOffset).
package com.intellij.openapi.util

open class TextRange(val startOffset: Int, val endOffset: Int) {
    companion object {
        @JvmStatic
        fun from(offset: Int, length: Int) = TextRange(offset, offset + length)
    }

    val length: Int get() = endOffset - startOffset

    /** The end offset included: a caret right after the range is in it. */
    fun containsOffset(offset: Int): Boolean = offset in startOffset..endOffset
    fun shiftRight(delta: Int) = TextRange(startOffset + delta, endOffset + delta)
    fun contains(range: TextRange): Boolean = range.startOffset >= startOffset && range.endOffset <= endOffset
    fun substring(s: String): String = s.substring(startOffset, endOffset)

    override fun equals(other: Any?) =
        other is TextRange && other.startOffset == startOffset && other.endOffset == endOffset

    override fun hashCode() = startOffset * 31 + endOffset
    override fun toString() = "($startOffset,$endOffset)"
}

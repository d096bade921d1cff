package com.lorlalin.plugin_pack.strings

/** Escapes the characters that HTML (tooltips, labels) would read as markup. */
fun String.escapeHtml(): String = buildString(length) {
    for (ch in this@escapeHtml) {
        when (ch) {
            '&' -> append("&amp;")
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '"' -> append("&quot;")
            '\'' -> append("&#39;")
            else -> append(ch)
        }
    }
}

/**
 * Keeps the head and the tail, which tell most about a path or a message, and puts `…` in place of
 * the middle: "abcdefghij".cutFromCenter(5) gives "ab…ij".
 */
fun String.cutFromCenter(maxLength: Int): String {
    if (length <= maxLength) return this
    val kept = maxLength - 1
    return take(kept - kept / 2) + "…" + takeLast(kept / 2)
}

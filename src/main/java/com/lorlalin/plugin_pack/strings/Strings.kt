package com.lorlalin.plugin_pack.strings

/** Escapes the characters that HTML (tooltips, labels) would read as markup. */
fun String.escapeHtml(): String = buildString(length) {
    // `&` is one case among the others, so every character is escaped once and `&amp;` never turns
    // into `&amp;amp;`.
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
    // A string that already fits comes back unchanged.
    if (length <= maxLength) return this
    // One place goes to `…` and the head takes the odd one: maxLength 6 keeps 3 + 2, so
    // `abcdefghij` gives `abc…ij`.
    val kept = maxLength - 1
    return take(kept - kept / 2) + "…" + takeLast(kept / 2)
}

/** Replaces both path delimiters, `\` and `/`, with [delimiter]. */
fun String.changeAllDelimitersTo(delimiter: Char): String = replace('\\', delimiter).replace('/', delimiter)

/** Trims leading and trailing slashes: `"/app/Models/"` gives `app/Models`. */
fun String.clearFileName(): String = trim('/')

/** The text after the last [char], or the whole string when it has none. */
fun String.getAllAfter(char: Char): String = substringAfterLast(char)

/** The text after the last [delimiter], or the whole string when it has none (`"pkg::a"` gives `a`). */
fun String.getAllAfter(delimiter: String): String = substringAfterLast(delimiter)

/** The text before the first [char], or the whole string when it has none. */
fun String.getAllBefore(char: Char): String = substringBefore(char)

/**
 * The text before the first [delimiter], or the whole string when it has none.
 */
fun String.getAllBefore(delimiter: String): String = substringBefore(delimiter)

/** The first letter in lower case: `Posts` gives `posts` (the stdlib one is deprecated). */
fun String.decapitalize(): String = replaceFirstChar { it.lowercase() }

/** The trimmed parts between [delimiter]s, empty ones dropped: `"a; b;"` gives `[a, b]`, `""` none. */
fun String.toListByDelimiter(delimiter: Char = ';'): List<String> = split(delimiter).map { it.trim() }.filter { it.isNotEmpty() }

/**
 * Like toListByDelimiter with duplicates dropped; toSet keeps the order in which parts first
 * appear.
 */
fun String.toSetByDelimiter(delimiter: Char = ';'): Set<String> = toListByDelimiter(delimiter).toSet()

/** Appends [s] only to a non-empty string. */
fun String.addIfNotEmpty(s: String): String = if (isEmpty()) this else this + s

/** Prepends [s] only to a non-empty string. */
fun String.prependIfNotEmpty(s: String): String = if (isEmpty()) this else s + this

/** `PostTitle` and `postTitle` give `post_title`, as the framework's snake case. */
fun String.toSnakeCase(): String = replace(Regex("(.)(?=[A-Z])"), "$1_").lowercase()

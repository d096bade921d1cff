package com.selvotec.plugin.integrations.docker

/** Reads `KEY=VALUE` lines of a `.env` file. */
object DotEnvParser {
    private val line = Regex("""^\s*(?:export\s+)?([A-Za-z_][A-Za-z0-9_.]*)\s*=\s*(.*)$""")

    /**
     * Skips blank lines and `#` comments; a quoted value keeps what stands between its quotes, an
     * unquoted one loses a trailing ` # comment`.
     */
    fun parse(text: String): Map<String, String> = text.lineSequence().mapNotNull { raw ->
        val match = line.find(raw.trimEnd('\r')) ?: return@mapNotNull null
        val (key, rest) = match.destructured
        val value = rest.trim()
        key to when {
            // `"a b" # x` gives `a b`, while an opening quote with no closing match is kept as
            // plain text. A key set twice keeps its later value through toMap.
            value.length >= 2 && (value[0] == '"' || value[0] == '\'') && value.indexOf(value[0], 1) > 0 ->
                value.substring(1, value.indexOf(value[0], 1))
            else -> value.substringBefore(" #").trim()
        }
    }.toMap()
}

package com.selvotec.plugin.common.templates

/** A text with `${NAME}` placeholders, as the file templates write them; an unknown name stays as written. */
class Template(private val text: String) {
    /**
     * `${a-b}` stays as written, since `\w` takes no hyphen.
     */
    fun getText(parameters: Map<String, String>): String =
        Regex("""\$\{(\w+)}""").replace(text) { parameters[it.groupValues[1]] ?: it.value }
}

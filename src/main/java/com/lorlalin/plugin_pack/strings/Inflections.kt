package com.lorlalin.plugin_pack.strings

/*
 * A small English inflector for lower-case snake-case names (tables, columns): only the last word
 * after `_` changes, as the framework names a model's table after its last studly word.
 */

private val uncountable = setOf(
    "audio", "data", "equipment", "feedback", "fish", "information", "knowledge", "media",
    "metadata", "money", "news", "police", "rice", "series", "sheep", "species", "traffic",
)

private val irregular = mapOf(
    "person" to "people", "man" to "men", "woman" to "women", "child" to "children", "ox" to "oxen",
    "mouse" to "mice", "goose" to "geese", "foot" to "feet", "tooth" to "teeth", "criterion" to "criteria",
    "leaf" to "leaves", "life" to "lives", "knife" to "knives", "wife" to "wives", "half" to "halves",
    "shelf" to "shelves", "wolf" to "wolves", "thief" to "thieves",
)
private val irregularSingular = irregular.entries.associate { (one, many) -> many to one }

/** First matching rule wins; the catch-all comes last. */
private val pluralRules = listOf(
    Regex("(quiz)$") to "$1zes",
    Regex("(matr|vert|ind)(ix|ex)$") to "$1ices",
    Regex("(analy|ba|diagno|parenthe|progno|synop|the|cri)sis$") to "$1ses",
    Regex("(s|x|z|ch|sh)$") to "$1es",
    Regex("([^aeiou])y$") to "$1ies",
    Regex("(her|potat|tomat|ech)o$") to "$1oes",
    Regex("$") to "s",
)

private val singularRules = listOf(
    Regex("(quiz)zes$") to "$1",
    Regex("(matr)ices$") to "$1ix",
    Regex("(vert|ind)ices$") to "$1ex",
    Regex("(analy|ba|diagno|parenthe|progno|synop|the|cri)ses$") to "$1sis",
    // Words already singular though they end in s: address, status, analysis.
    Regex("(ss|us|is)$") to "$1",
    Regex("(alias|status|bus|campus)es$") to "$1",
    Regex("(x|ch|sh|ss)es$") to "$1",
    Regex("(her|potat|tomat|ech)oes$") to "$1o",
    Regex("([^aeiou])ies$") to "$1y",
    Regex("s$") to "",
)

private fun String.inflectLastWord(words: Map<String, String>, rules: List<Pair<Regex, String>>): String {
    val word = substringAfterLast('_')
    val result = when {
        word.isEmpty() || word in uncountable -> word
        else -> words[word] ?: rules.first { it.first.containsMatchIn(word) }.let { (regex, to) -> regex.replace(word, to) }
    }
    return if ('_' in this) "${substringBeforeLast('_')}_$result" else result
}

/** `user` gives `users`, `blog_category` gives `blog_categories`, `person` gives `people`. */
fun String.pluralize(): String = inflectLastWord(irregular, pluralRules)

/** `users` gives `user`, `blog_categories` gives `blog_category`, `statuses` gives `status`. */
fun String.singularize(): String = inflectLastWord(irregularSingular, singularRules)

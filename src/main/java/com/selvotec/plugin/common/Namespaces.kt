package com.selvotec.plugin.common

/** A namespace or FQN with one leading `\` and no trailing one: `App\` gives `\App`; `""` stays `""`. */
fun String.getNormalizedNamespace(): String {
    // All leading and trailing `\` are removed: `\\App\\` gives `App`.
    val trimmed = trim('\\')
    return if (trimmed.isEmpty()) "" else "\\" + trimmed
}

/** The short name: the part after the last `\`. */
fun String.getClassNameFromFqn(): String = substringAfterLast('\\')

/** The namespace in FQN form: `App\Models\User` gives `\App\Models`, a global name `""`. */
fun String.getNamespaceFromFqn(): String = substringBeforeLast('\\', "").getNormalizedNamespace()

/** As [getNormalizedNamespace], without the leading `\`, as `use` lines write it. */
fun String.getNormalizedNamespaceWithoutFirstSlash(): String = getNormalizedNamespace().removePrefix("\\")

/**
 * The entries are lower case and the checks lower-case their input, so `\Int` matches. Names
 * without the leading `\` never match.
 */
private val primitiveTypes = setOf(
    "\\int", "\\float", "\\string", "\\bool", "\\array", "\\null", "\\void", "\\mixed", "\\object",
    "\\callable", "\\iterable", "\\false", "\\true", "\\never", "\\static", "\\self", "\\resource",
)

/** True for a PHP built-in type in FQN form, such as `\int`. */
fun String.isPrimitive(): Boolean = lowercase() in primitiveTypes

/** False for primitive types and for type-provider signatures such as `#M#C\Foo.bar`. */
fun String.looksLikeARealClassFqn(): Boolean =
    startsWith("\\") && !contains('#') && !endsWith("[]") && lowercase() !in primitiveTypes

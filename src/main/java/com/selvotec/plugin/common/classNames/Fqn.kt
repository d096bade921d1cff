package com.selvotec.plugin.common.classNames

/** A fully qualified class name, with its leading `\`. */
@JvmInline
value class Fqn(val value: String) {
    /** The name without its leading `\`, as `use` lines write it. */
    val presentableFqn: String get() = value.removePrefix("\\")

    /** The short name. */
    val className: String get() = value.substringAfterLast('\\')

    /** The namespace, without a trailing `\`; `""` for the global one. */
    val namespace: String get() = value.substringBeforeLast('\\', "")

    /** The name itself, as string templates and type strings need it. */
    override fun toString(): String = value
    /** The name followed by [suffix], e.g. `\App\Models\User::email`. */
    operator fun plus(suffix: String): String = value + suffix
}

/**
 * This wraps the string as is. `App\User` stays without a leading `\`, unlike
 * getNormalizedNamespace.
 */
fun String.toFqn(): Fqn = Fqn(this)

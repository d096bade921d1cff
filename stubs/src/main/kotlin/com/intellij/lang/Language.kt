// Stand-in for the IntelliJ Platform's language: an id, with a registry to find it by id.
package com.intellij.lang

abstract class Language protected constructor(val id: String, private val base: Language? = null) {
    companion object {
        private val registered = mutableMapOf<String, Language>()

        @JvmField
        val ANY: Language = object : Language("") {}

        @JvmStatic
        fun findLanguageByID(id: String?): Language? = registered[id]
    }

    init {
        // A repeated id replaces the earlier language; the platform throws.
        registered[id] = this
    }

    /** True for this language or one based on it (Blade is based on PHP). */
    fun isKindOf(other: Language): Boolean = this == other || base?.isKindOf(other) == true

    override fun toString(): String = "Language: $id"
}

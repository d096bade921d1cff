package com.selvotec.plugin.common.conditions.string

/** A test of an array key; the key is null when it is no string literal (`X::class => …`). */
interface StringCondition {
    /**
     * Null stands for a key that is not a string literal.
     */
    fun accept(value: String?): Boolean
}

/** Accepts one of [keys]. */
class InCondition(vararg keys: String) : StringCondition {
    private val keys = keys.toSet()

    /**
     * A null key is never in the set, so computed keys are always rejected here.
     */
    override fun accept(value: String?): Boolean = value in keys
}

/** Accepts every key, a computed one too. */
class TrueCondition private constructor() : StringCondition {
    companion object {
        @JvmField
        val INSTANCE = TrueCondition()
    }

    override fun accept(value: String?): Boolean = true
}

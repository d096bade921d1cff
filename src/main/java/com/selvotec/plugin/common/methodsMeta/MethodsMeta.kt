package com.selvotec.plugin.common.methodsMeta

import com.intellij.util.indexing.ID

/** What PHPDoc and attributes tell of methods' return types; only its index ID, which no index has yet. */
object MethodsMeta {
    /**
     * JvmField makes the ID a static field for Java callers.
     */
    @JvmField
    val INDEX_KEY: ID<String, Void?> = ID.create("selvotec.methods_meta")
}

package com.selvotec.plugin.eloquent

import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory

/** Where a string stands in a model's array: a list value, a key, or a key's value. */
enum class ArrayReferenceType {
    /**
     * Only VALUE maps to the key factory in getLookupFactory; KEY, KEY_VALUE and any added
     * constant fall to the simple factory.
     */
    VALUE, KEY, KEY_VALUE;

    /** A list value is where a key is being started, so it gets the key's ` => ` tail. */
    fun getLookupFactory(): StringLiteralLookupElementFactory =
        if (this == VALUE) ArrayKeyLookupElementFactory.INSTANCE else SimpleLookupElementFactory.INSTANCE
}

/** Model properties and constants whose string is a column name. */
val stringFieldNames: Set<String> = setOf("primaryKey", "CREATED_AT", "UPDATED_AT", "DELETED_AT")

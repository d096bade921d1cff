/*
 * Reports whether every given collection is empty; called with none, it returns true.
 */
package com.selvotec.plugin.common

object EmptyCheck {
    fun allIsEmpty(vararg collections: Collection<*>): Boolean = collections.all { it.isEmpty() }
}

package com.lorlalin.plugin_pack

import java.util.LinkedList

/** An ordered table of [items], kept as a linked list. */
fun <T> linkedListOf(vararg items: T): LinkedList<T> = LinkedList(items.toList())

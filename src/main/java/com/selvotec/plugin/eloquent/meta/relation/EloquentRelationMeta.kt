/*
 * Lists the relation-defining methods a model can call, each with the argument positions that hold
 * column names, and offers a name check over them. The table is fixed when the object loads. The
 * name set is built once from it, so a method added to the list is picked up by hasMethod too.
 */
package com.selvotec.plugin.eloquent.meta.relation

/** A relation-defining method of the model and the 1-based positions of its column arguments. */
class EloquentRelationMethod(val name: String, private val indices: List<Int>) {
    /**
     * Positions are 1-based, so `hasMany`'s 2 and 3 are the second and third arguments, after the
     * related class.
     */
    fun allIndices(): List<Int> = indices
}

/** The model's relation-defining methods (`hasMany(Post::class, 'author_id', 'id')`). */
object EloquentRelationMeta {
    @JvmField
    val allMethods = listOf(
        EloquentRelationMethod("hasOne", listOf(2, 3)),
        EloquentRelationMethod("hasMany", listOf(2, 3)),
        EloquentRelationMethod("belongsTo", listOf(2, 3)),
        EloquentRelationMethod("belongsToMany", listOf(3, 4, 5, 6)),
        EloquentRelationMethod("hasOneThrough", listOf(3, 4, 5, 6)),
        EloquentRelationMethod("hasManyThrough", listOf(3, 4, 5, 6)),
        EloquentRelationMethod("morphOne", listOf(3, 4, 5)),
        EloquentRelationMethod("morphMany", listOf(3, 4, 5)),
        EloquentRelationMethod("morphTo", listOf(2, 3, 4)),
        EloquentRelationMethod("morphToMany", listOf(4, 5, 6, 7)),
        EloquentRelationMethod("morphedByMany", listOf(4, 5, 6, 7)),
    )

    private val names = allMethods.map { it.name }.toSet()

    /**
     * A null name is never in the set, so it gives false.
     */
    fun hasMethod(name: String?): Boolean = name in names
}

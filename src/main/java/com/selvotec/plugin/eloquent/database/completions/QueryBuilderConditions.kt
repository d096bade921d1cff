package com.selvotec.plugin.eloquent.database.completions

import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition

/** Query builder calls by where their strings name columns; the model comes from the receiver. */
object QueryBuilderConditions {
    /** A column as the first argument. */
    @JvmField
    val fields = methodParameterCondition(
        1, "where", "orWhere", "whereNot", "orWhereNot", "firstWhere", "whereIn", "orWhereIn", "whereNotIn", "orWhereNotIn",
        "whereNull", "orWhereNull", "whereNotNull", "orWhereNotNull", "whereBetween", "orWhereBetween", "whereNotBetween",
        "whereLike", "orWhereLike", "whereJsonContains", "orderBy", "orderByDesc", "latest", "oldest", "value", "increment",
        "decrement", "having", "sole", "valueOrFail", "whereKeyNot",
    )

    /** A date or time column as the first argument. */
    @JvmField
    val dateFields = methodParameterCondition(
        1, "whereDate", "orWhereDate", "whereDay", "orWhereDay", "whereMonth", "orWhereMonth", "whereYear", "orWhereYear",
        "whereTime", "orWhereTime", "wherePast", "whereFuture", "whereToday", "whereBeforeToday", "whereAfterToday",
    )

    /**
     * Aggregates whose first argument is the column: `sum('price')`, `max('created_at')`.
     * Positions here are 1-based, 1 being the first argument.
     */
    @JvmField
    val aggregateMethods = methodParameterCondition(1, "sum", "avg", "average", "min", "max")

    /** `where(['column' => value])`. */
    @JvmField
    val whereMethods = methodParameterCondition(1, "where", "orWhere", "whereNot", "orWhereNot", "firstWhere")

    /** Attribute arrays keyed by column: `create(['column' => value])`, and the search array of `firstOrCreate`. */
    @JvmField
    val fieldsInArrayKeys = conditionAny(
        methodParameterCondition(
            1, "create", "forceCreate", "createQuietly", "make", "fill", "forceFill", "update", "insert", "insertOrIgnore",
            "insertGetId", "firstOrCreate", "firstOrNew", "updateOrCreate", "updateOrInsert", "updateQuietly",
        ),
        methodParameterCondition(2, "firstOrCreate", "firstOrNew", "updateOrCreate", "updateOrInsert"),
    )

    /** Lists of columns: `get(['id', 'name'])`, `find($id, ['name'])`. */
    @JvmField
    val fieldsInArrayValues = conditionAny(
        methodParameterCondition(1, "get", "first", "firstOrFail", "groupBy", "latest", "oldest"),
        methodParameterCondition(2, "find", "findOrFail", "findMany", "paginate", "simplePaginate", "cursorPaginate"),
    )

    /** The data array of the test's database assertions; the model or table is the first argument. */
    @JvmField
    val assertDatabaseFieldsInArrayKeys = methodParameterCondition(2, "assertDatabaseHas", "assertDatabaseMissing", "assertSoftDeleted", "assertNotSoftDeleted")
}

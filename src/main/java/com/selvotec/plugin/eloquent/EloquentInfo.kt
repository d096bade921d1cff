package com.selvotec.plugin.eloquent

import com.lorlalin.plugin_pack.strings.toSnakeCase
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpReturn
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.lorlalin.plugin_pack.strings.pluralize
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.psi.PsiElementCache
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions
import com.selvotec.plugin.eloquent.database.models.DatabaseField
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.common.helpers.arrayValues

/** What a model class tells of itself: its table and columns, relations, casts, appends and scopes. */
class EloquentInfo(val realModelClass: PhpClass) {
    /** `$table`, else the class's short name in snake case with its last word in the plural. */
    val tableName: String by lazy {
        // A `$table` with no string value falls back as well. For example, `BlogPost` gives
        // `blog_posts`.
        realModelClass.findFieldByName("table", false)?.defaultValue.string()
            ?: realModelClass.name.orEmpty().toSnakeCase().pluralize()
    }

    /** The columns of the table, as the project's schema has them. */
    val fields: List<DatabaseField> by lazy {
        // An unknown table gives no fields. The schema is read once per info, at first use.
        DatabaseCompletions.getProjectTables(LaravelIdeaSettings.getInstance(realModelClass.project))
            .findTable(tableName)?.fields.orEmpty()
    }

    /** Methods that return `$this->hasMany(...)` and the other relation calls, by method name. */
    val relations: Map<String, EloquentRelation> by lazy {
        // When two methods share a name, `associateBy` keeps the last one.
        realModelClass.methods.mapNotNull { method -> relationCall(method)?.let { EloquentRelation(method, it) } }
            .associateBy { it.name }
    }

    /** Column to cast, from `$casts` and then `casts()`, which the framework merges in that order. */
    val casts: Map<String, String> by lazy {
        // Only the first returned array literal of `casts()` counts, and returns in closures are
        // searched too.
        val method = realModelClass.findMethodByName("casts")
            ?.let { m -> PsiTreeUtil.findChildrenOfType(m, PhpReturn::class.java).firstNotNullOfOrNull { it.argument as? ArrayCreationExpression } }
        // The field comes first and the method second. `toMap` keeps the last, so `casts()` wins a
        // shared key.
        listOfNotNull(realModelClass.findFieldByName("casts", false)?.defaultValue, method)
            .filterIsInstance<ArrayCreationExpression>()
            .flatMap { array -> array.hashElements.mapNotNull { e -> e.key.string()?.let { it to (e.value.string() ?: e.value?.text.orEmpty()) } } }
            .toMap()
    }

    /** Virtual attributes: `$appends` and the Appends attribute. */
    val appends: List<String> by lazy {
        (listOfNotNull(realModelClass.findFieldByName("appends", false)?.defaultValue) +
            realModelClass.getAttributes(EloquentSpecificAttributes.appendsAttributeFqn).mapNotNull { it.getParameter(0) })
            .flatMap { listValues(it) }
    }

    /** Query scopes by the name they are called with: `scopePublished` gives `published`; `#[Scope]` methods keep theirs. */
    val scopes: List<String> by lazy {
        // Methods without a name are skipped.
        realModelClass.methods.mapNotNull { method ->
            val name = method.name ?: return@mapNotNull null
            when {
                // The attribute is checked first, so a `#[Scope]` method named `scopeX` keeps its
                // full name.
                method.getAttributes(EloquentSpecificClasses.eloquentScopeAttributeFqn).isNotEmpty() -> name
                // A method named just `scope` fails the length check. `scopeActive` gives
                // `active`.
                name.length > 5 && name.startsWith("scope") -> name.removePrefix("scope").replaceFirstChar { it.lowercase() }
                else -> null
            }
        }
    }
}

/** A relation method; [kind] is the framework call it returns (`hasMany`), [relatedModel] the class it names. */
class EloquentRelation(val method: Method, private val call: MethodReference) {
    val name: String get() = method.name.orEmpty()
    val kind: String get() = call.name.orEmpty()

    /** The first argument's class; `morphTo()` names none. */
    val relatedModel: String? get() = if (kind == "morphTo") null else call.getParameter(0).string()?.getNormalizedNamespace()

    /**
     * Null for `morphTo` and for a class that is not a model.
     */
    fun classInfo(): EloquentInfo? = relatedModel?.eloquentInfo(method.project)
}

/** The `$this->hasMany(...)` under a returned chain such as `$this->hasOne(...)->latestOfMany()`. */
private fun relationCall(method: Method): MethodReference? = PsiTreeUtil.findChildrenOfType(method, PhpReturn::class.java)
    .filter { PsiTreeUtil.getParentOfType(it, Function::class.java) == method }
    .firstNotNullOfOrNull { returned ->
        var call = returned.argument as? MethodReference
        // Walks down the receiver chain to its start: `$this->hasOne(...)->latestOfMany()` ends at
        // `hasOne`.
        while (call?.classReference is MethodReference) call = call.classReference as MethodReference
        // Only a call on `$this` with a known relation name counts. Any other receiver means no
        // relation.
        call?.takeIf { EloquentRelationMeta.hasMethod(it.name) && (it.classReference as? Variable)?.name == "this" }
    }

/**
 * Keeps only the resolved text and drops the files it depends on.
 */
private fun PsiElement?.string(): String? = getStringValue()?.value

/**
 * Only plain string literals count. A non-array gives an empty list.
 */
private fun listValues(array: PsiElement): List<String> =
    (array as? ArrayCreationExpression)?.arrayValues().orEmpty().mapNotNull { (it as? StringLiteralExpression)?.contents }

/**
 * One cache key serves every class. Null results are cached too, so non-models are not checked
 * again.
 */
private val cache = PsiElementCache<EloquentInfo?>("selvotec.eloquent.info")

/** The info of a model class; null for any other class and for the base Model itself. */
fun PhpClass.eloquentInfo(): EloquentInfo? = cache.getCachedValue(this) {
    // The base Model is excluded by name before the extends check.
    val model = fqn != EloquentSpecificClasses.eloquentModelClass && isExtends(setOf(EloquentSpecificClasses.eloquentModelClass))
    // Any PSI change drops the info, since it reads parent classes and other files, not only this
    // class.
    CachedValueProvider.Result(if (model) EloquentInfo(this) else null, PsiModificationTracker.MODIFICATION_COUNT)
}

/** The first model among the classes of that name; the name may lack its leading `\`. */
fun String.eloquentInfo(project: Project): EloquentInfo? = listOf(this).eloquentInfo(PhpIndex.getInstance(project))

/**
 * Looks the model up by the name's text, as the String form does.
 */
fun Fqn.eloquentInfo(project: Project): EloquentInfo? = value.eloquentInfo(project)

/** The first name of the list that is a model. */
@JvmName("eloquentInfoOfNames")
fun List<String>.eloquentInfo(phpIndex: PhpIndex): EloquentInfo? =
    firstNotNullOfOrNull { name -> phpIndex.getClassesByFQN(name.getNormalizedNamespace()).firstNotNullOfOrNull { it.eloquentInfo() } }

/**
 * Both list forms would have the same JVM signature, so each needs its own name.
 */
@JvmName("eloquentInfoOfFqns")
fun List<Fqn>.eloquentInfo(phpIndex: PhpIndex): EloquentInfo? = map { it.value }.eloquentInfo(phpIndex)

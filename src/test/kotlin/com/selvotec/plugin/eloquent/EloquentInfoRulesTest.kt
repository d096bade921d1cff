/*
 * Checks the Eloquent model data built from the fixture: tables replayed from the migrations and
 * from the MySQL schema dump, and each model's table name, columns, relations, casts, appends and
 * scopes. It also checks the string pluralizer and singularizer. `tables` is built once per test
 * instance from the project settings. `columns` and `model` read from it or from the model info.
 */
package com.selvotec.plugin.eloquent

import com.lorlalin.plugin_pack.strings.pluralize
import com.lorlalin.plugin_pack.strings.singularize
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions
import com.selvotec.plugin.eloquent.database.migrations.DatabaseFromMigrationsMetaSource
import com.selvotec.plugin.eloquent.database.models.DatabaseField
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.eloquent.database.models.TableChange
import com.selvotec.plugin.eloquent.database.source.DatabaseSchemaDumpSource
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class EloquentInfoRulesTest {
    private val project = openFixture()
    private val settings = LaravelIdeaSettings.getInstance(project)
    private val tables = DatabaseCompletions.getProjectTables(settings)

    /**
     * Yields null for a missing table, which a list assertion then reports as a mismatch.
     */
    private fun columns(table: String) = tables.findTable(table)?.fields?.map { it.name }

    /**
     * The `!!` fails the test at once for a class with no model info.
     */
    private fun model(fqn: String) = fqn.eloquentInfo(project)!!

    @Test
    fun `migrations replay create, alter, drop and rename in file order, and only up() counts`() {
        assertEquals(listOf("id", "name", "email", "email_verified_at", "password", "remember_token", "created_at", "updated_at"), columns("users"))
        // Altered: slug added, published dropped, body renamed to content (keeping its type).
        assertEquals(listOf("id", "user_id", "title", "content", "meta", "published_at", "created_at", "updated_at", "deleted_at", "slug"), columns("posts"))
        // The type is the migration's column method name, here `foreignId`.
        assertEquals(DatabaseField("user_id", "foreignId"), tables.findTable("posts")?.getFieldByName("user_id"))
        assertEquals(DatabaseField("content", "text"), tables.findTable("posts")?.getFieldByName("content"))
        // Renamed and dropped tables; morphs() gives a type and an id column.
        assertEquals(listOf("id", "commentable_type", "commentable_id", "body", "created_at", "updated_at"), columns("blog_comments"))
        assertNull(tables.findTable("comments"))
        assertNull(tables.findTable("post_drafts"))
        // Without a dump source the dump's table is absent.
        assertNull(DatabaseFromMigrationsMetaSource(emptyList()).getTables(settings).findTable("jobs"))
    }

    @Test
    fun `the schema dump gives its CREATE TABLE columns, key lines left out, schema prefixes matched`() {
        // Reads only the dump file into table changes, and `replay` turns them into the single
        // `jobs` table.
        val dump = DatabaseSchemaDumpSource().getTableChanges(project.psiFile("database/schema/mysql-schema.sql"))
        val jobs = DatabaseTables.replay(dump).allTables.single()
        assertEquals("jobs", jobs.name.value)
        // Types are bare SQL type names.
        assertEquals(listOf("id" to "bigint", "queue" to "varchar", "payload" to "longtext", "attempts" to "tinyint", "price" to "decimal", "available_at" to "int"),
            jobs.fields.map { it.name to it.type })
        // The project's own tables also hold the dump's `jobs` columns.
        assertEquals(columns("jobs"), jobs.fields.map { it.name })
        // A change keyed `public.users` is found by the plain name `users`. The name keeps its
        // schema until `withoutSchema` strips it.
        val qualified = DatabaseTables.replay(listOf(TableChange { it["public.users"] = mutableListOf() })).findTable("users")
        assertEquals("public.users" to "users", qualified?.name?.value to qualified?.name?.withoutSchema()?.value)
    }

    @Test
    fun `a model's table comes from $table or its plural snake-case name, with the columns of that table`() {
        assertEquals("users", model("\\App\\Models\\User").tableName)
        // The class name is accepted without a leading backslash.
        assertEquals("blog_comments", model("App\\Blog\\Comment").tableName)
        assertEquals(columns("posts"), model("\\App\\Models\\Post").fields.map { it.name })
        assertNull("\\App\\Support\\Paths".eloquentInfo(project))
        // The base model class itself has no model info.
        assertNull(EloquentSpecificClasses.eloquentModelClass.eloquentInfo(project))
        // From a list of candidates, the first with model info is used; `\App\Nope` gives none.
        assertEquals("\\App\\Models\\User", listOf(Fqn("\\App\\Nope"), Fqn("\\App\\Models\\User")).eloquentInfo(settings.phpIndex)?.realModelClass?.fqn)
        // Irregular forms come out right in both directions, for example `person` and `people`,
        // `wolf` and `wolves`, `analysis` and `analyses`; `news` stays unchanged.
        assertEquals(
            listOf("blog_categories", "people", "statuses", "boxes", "analyses", "news", "wolves", "days"),
            listOf("blog_category", "person", "status", "box", "analysis", "news", "wolf", "day").map { it.pluralize() })
        assertEquals(
            listOf("blog_category", "person", "status", "box", "analysis", "address", "case", "wolf", "user"),
            listOf("blog_categories", "people", "statuses", "boxes", "analyses", "addresses", "cases", "wolves", "users").map { it.singularize() })
    }

    @Test
    fun `relations are the methods returning a relation call, with the model they name`() {
        val user = model("\\App\\Models\\User").relations
        val post = model("\\App\\Models\\Post").relations
        val comment = model("\\App\\Blog\\Comment").relations
        // Maps each relation method to the relation call it returns.
        assertEquals(
            mapOf("posts" to "hasMany", "latestPost" to "hasOne", "likedPosts" to "belongsToMany", "postComments" to "hasManyThrough",
                "firstComment" to "hasOneThrough", "watchedPosts" to "morphedByMany"),
            user.mapValues { it.value.kind })
        assertEquals(
            mapOf("author" to "belongsTo", "comments" to "morphMany", "pinnedComment" to "morphOne", "watchers" to "morphToMany"),
            post.mapValues { it.value.kind })
        assertEquals("\\App\\Models\\Post", user["likedPosts"]?.relatedModel)
        // A relation's `classInfo` leads to the related model's info, here the users table.
        assertEquals("users", post["author"]?.classInfo()?.tableName)
        assertEquals("blog_comments", user["postComments"]?.classInfo()?.tableName)
        // Comment's only relation, `commentable`, yields no class info.
        assertNull(comment["commentable"]?.classInfo())
        assertEquals(setOf("commentable"), comment.keys)
    }

    @Test
    fun `casts merge $casts and casts(), appends and scopes are read from the model`() {
        val post = model("\\App\\Models\\Post")
        // Entries from `$casts` and `casts()` merge into one map, and the enum cast is kept as its
        // class name without a leading backslash.
        assertEquals(mapOf("published_at" to "datetime", "meta" to "array", "status" to "App\\Enums\\PostStatus"), post.casts)
        assertEquals(listOf("excerpt"), post.appends)
        assertEquals(listOf("published", "draft"), post.scopes)
        assertEquals(emptyList(), model("\\App\\Models\\User").scopes)
    }
}

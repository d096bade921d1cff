/*
 * Runs launcher commands such as "complete path:line:col" and "goto path:line:col" against the
 * fixture and checks that each expected line appears at a line start in the output. The shows
 * infix turns a command and a " | "-separated expectation into a pair, and jobs runs the pairs in
 * order. Completion expectations are names, sometimes with a kind in parentheses; goto
 * expectations are "file:line " targets. Counts such as "N lookup(s) at ..." pin how many entries
 * a completion returns. The last test edits composer.json in a copy instead of using jobs.
 */
package com.selvotec.plugin.extension

import com.selvotec.plugin.testing.launch
import com.selvotec.plugin.testing.launchIn
import com.selvotec.plugin.testing.onCopy
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertTrue

/**
 * The PHP completion contributor, go-to handler and reference contributor as plugin.xml registers
 * them, run from the launcher on the fixture: each case is a command with its caret and the lines
 * (or line starts) its output shows.
 */
class PhpContributorsLauncherTest {
    /**
     * Splitting on " | " turns "payments | reports" into two expected lines, so no expectation can
     * itself contain " | ".
     */
    private infix fun String.shows(lines: String) = this to lines.split(" | ")

    private fun jobs(vararg cases: Pair<String, List<String>>) {
        for ((command, lines) in cases) {
            // Commands are split on single spaces, so paths contain no spaces and flags such as
            // --smart become separate arguments. The leading "\n" lets the first output line match
            // the "\n$it" anchor just like later lines.
            val output = "\n" + launch(*command.split(" ").toTypedArray())
            // Each expectation must begin a line but may be only its start; the command is the
            // failure message, and the first missing line stops the test.
            lines.forEach { assertContains(output, "\n$it", message = command) }
        }
    }

    @Test
    fun `config keys, bindings, builders, paths, middleware parameters, gates, translations and commands`() = jobs(
        "complete app/Services/Reports.php:28:21" shows "app.name",
        "goto app/Services/Reports.php:28:21" shows "config/app.php:4 ",
        "complete app/Support/ContainerLookups.php:14:18" shows "payments | reports",
        "goto app/Support/ContainerLookups.php:14:18" shows "app/Providers/AppServiceProvider.php:14 ",
        "complete app/Services/Reports.php:22:36" shows "local | public | s3",
        "complete app/Services/Reports.php:24:23" shows "smtp | log",
        "complete app/Services/Reports.php:23:36" shows "1 lookup(s) at app/Services/Reports.php:23:36 | sqlite =>",
        "complete app/Services/Reports.php:25:24" shows "array | file",
        "complete app/Support/Paths.php:11:18" shows "/css/app.css",
        "goto app/Support/Paths.php:11:18" shows "public/css/app.css:1 ",
        "complete app/Services/Reports.php:30:34" shows "web | api",
        "goto app/Services/Reports.php:30:34" shows "config/auth.php:6 ",
        "complete app/Support/Abilities.php:13:23" shows "6 lookup(s) at app/Support/Abilities.php:13:23 | edit-settings | view",
        "goto app/Support/Abilities.php:13:23" shows "app/Providers/AuthServiceProvider.php:12 ",
        "goto app/Support/Abilities.php:16:21" shows "app/Policies/PostPolicy.php:20 ",
        "complete app/Support/Abilities.php:18:20" shows "5 lookup(s) at app/Support/Abilities.php:18:20 | messages.welcome | Hello",
        "goto app/Support/Abilities.php:18:20" shows "lang/en/messages.php:4 ",
        "complete app/Console/Commands/SendReport.php:13:22" shows "3 lookup(s) at app/Console/Commands/SendReport.php:13:22 | report:send | about",
        "goto app/Console/Commands/SendReport.php:13:22" shows "vendor/laravel/framework/src/Illuminate/Foundation/Console/AboutCommand.php:8 ",
        // References: data helper paths and subscriber methods.
        "goto app/Support/Shipping.php:24:34" shows "app/Support/Shipping.php:15 ",
        "goto app/Listeners/UserEventSubscriber.php:17:69" shows "app/Listeners/UserEventSubscriber.php:11 ",
    )

    /**
     * Covers route names, controller@method strings, controller methods, middleware names,
     * namespaces, resource actions and option keys. "6 lookup(s) at routes/web.php:17:91" fixes
     * the full size of the list, while only its first entries are named.
     */
    @Test
    fun `routing strings`() = jobs(
        "complete app/Http/Controllers/UserController.php:19:20" shows "users.show",
        "goto app/Http/Controllers/UserController.php:19:20" shows "routes/web.php:15 ",
        "complete routes/web.php:15:105" shows "users.posts | users.posts.show",
        "complete app/Http/Controllers/UserController.php:19:48" shows "1 lookup(s) at app/Http/Controllers/UserController.php:19:48 | user =>",
        "complete app/Http/Controllers/UserController.php:21:21" shows "UserController@show | Admin\\PhotoController@index",
        "goto app/Http/Controllers/UserController.php:21:21" shows "app/Http/Controllers/UserController.php:27 ",
        "complete routes/web.php:15:90" shows "index | show",
        "goto routes/web.php:15:90" shows "app/Http/Controllers/UserController.php:27 ",
        "goto routes/web.php:18:42" shows "app/Http/Controllers/UserController.php:16 ",
        "goto app/Providers/AppServiceProvider.php:21:34" shows "app/Http/Controllers/UserController.php:9 ",
        "goto app/Http/Controllers/UserController.php:13:60" shows "app/Http/Controllers/UserController.php:27 ",
        "complete routes/web.php:16:53" shows "verified | role",
        "goto routes/web.php:16:53" shows "bootstrap/app.php:6 ",
        "complete routes/web.php:8:31" shows "Admin",
        "complete routes/web.php:17:91" shows "6 lookup(s) at routes/web.php:17:91 | index | create",
        "goto routes/web.php:17:91" shows "app/Http/Controllers/Admin/PhotoController.php:9 ",
        "complete app/Providers/AppServiceProvider.php:21:53" shows "only | except | names",
        "complete routes/web.php:20:16" shows "prefix | namespace",
        "complete routes/web.php:6:24" shows "as | controller",
        "complete app/Providers/AppServiceProvider.php:22:24" shows "get | post",
        "complete app/Providers/AppServiceProvider.php:23:23" shows "login | verify",
    )

    /**
     * Covers the second part of a string, usages under the caret and a goto into the SQL schema
     * dump. The usages command reports its own count line, "3 usage(s) of [FieldImpl] $city". The
     * last two cases count 7 and 1 lookups, so the middleware list really drops the names it
     * already holds.
     */
    @Test
    fun `second parts of strings, Volt rules, usages under the caret and schema-dump columns`() = jobs(
        "complete app/Support/Parts.php:13:27" shows "1 lookup(s) at app/Support/Parts.php:13:27 | exists",
        "complete app/Support/Parts.php:18:35" shows "city",
        "complete app/Support/Parts.php:19:30" shows "commentable (morphTo)",
        "complete app/Support/Parts.php:20:40" shows "title (string)",
        "usages app/Support/Parts.php:21:36" shows "3 usage(s) of [FieldImpl] \$city",
        "goto app/Support/Parts.php:22:27" shows "database/schema/mysql-schema.sql:10 ",
        "goto app/Support/Parts.php:23:53" shows "vendor/laravel/framework/src/Illuminate/Validation/Validator.php:7 ",
        // Keys of the `names` option; a middleware list leaves out the names it holds.
        "complete app/Support/Parts.php:24:101" shows "7 lookup(s) at app/Support/Parts.php:24:101 | index",
        "complete app/Support/Parts.php:25:64" shows "1 lookup(s) at app/Support/Parts.php:25:64 | role",
    )

    /**
     * Column and relation completions carry their type or kind in parentheses, and their go-to
     * targets land on migration, factory and config lines. The --smart run of the same caret must
     * show the same Blueprint entry.
     */
    @Test
    fun `Eloquent strings`() = jobs(
        "complete app/Support/Queries.php:17:31" shows "email (string)",
        "goto app/Support/Queries.php:17:31" shows "database/migrations/2014_10_12_000000_create_users_table.php:14 ",
        "complete app/Support/Queries.php:19:26" shows "4 lookup(s) at app/Support/Queries.php:19:26 | published_at (timestamp)",
        "goto app/Support/Queries.php:17:52" shows "app/Models/Post.php:34 ",
        "goto app/Support/Queries.php:18:31" shows "database/migrations/2024_01_10_000000_create_posts_table.php:14 ",
        "goto app/Models/Post.php:22:28" shows "app/Models/Post.php:60 ",
        "goto app/Support/Queries.php:22:36" shows "database/migrations/2014_10_12_000000_create_users_table.php:16 ",
        "goto database/seeders/DatabaseSeeder.php:13:51" shows "database/migrations/2024_01_10_000000_create_posts_table.php:14 ",
        "goto tests/Feature/CounterTest.php:14:45" shows "database/migrations/2014_10_12_000000_create_users_table.php:14 ",
        "goto database/seeders/DatabaseSeeder.php:15:38" shows "database/migrations/2014_10_12_000000_create_users_table.php:13 ",
        "complete app/Support/Seeding.php:12:47" shows "admin | banned",
        "goto app/Support/Seeding.php:12:47" shows "database/factories/UserFactory.php:9 ",
        "goto app/Support/Queries.php:23:40" shows "database/migrations/2014_10_12_000000_create_users_table.php:13 ",
        "goto app/Blog/Comment.php:8:53" shows "database/migrations/2024_01_11_000000_create_comments_table.php:14 ",
        "goto app/Support/Queries.php:21:55" shows "database/migrations/2014_10_12_000000_create_users_table.php:13 ",
        "goto app/Models/Post.php:31:47" shows "database/migrations/2024_01_10_000000_create_posts_table.php:13 ",
        "goto app/Support/Seeding.php:12:65" shows "database/migrations/2014_10_12_000000_create_users_table.php:14 ",
        // Custom references: connection, view, cast, sequence and $this->attributes.
        "goto app/Models/User.php:15:30" shows "config/database.php:10 ",
        "goto app/Support/Tasks.php:17:24" shows "resources/views/dashboard.blade.php:1 ",
        "complete app/Models/Post.php:20:44" shows "datetime",
        "goto database/seeders/DatabaseSeeder.php:14:47" shows "database/migrations/2024_01_10_000000_create_posts_table.php:14 ",
        "goto app/Models/User.php:49:28" shows "database/migrations/2014_10_12_000000_create_users_table.php:13 ",
        "complete database/sketches/2024_03_01_000000_link_posts.php:13:32" shows "3 lookup(s) at database/sketches/2024_03_01_000000_link_posts.php:13:32 | job_id (jobs) | post_id (posts)",
        "complete database/sketches/2024_03_01_000000_link_posts.php:15:16" shows "\$table->string() (Blueprint)",
        "complete database/sketches/2024_03_01_000000_link_posts.php:15:16 --smart" shows "\$table->string() (Blueprint)",
        "complete app/Support/Queries.php:19:51" shows "published | draft",
        "goto app/Support/Queries.php:19:51" shows "app/Models/Post.php:49 ",
        "complete app/Support/Queries.php:20:20" shows "users | posts | blog_comments",
    )

    /**
     * Mixes request fields, validation rules, package relations, scopes, resources, facades and a
     * custom-config list. Each goto checks a file and line, such as "app/Models/User.php:17 " for
     * posts (hasMany).
     */
    @Test
    fun `requests, validation, packages, PHP members, smart go to, facades and custom config`() = jobs(
        "complete app/Http/Controllers/PostController.php:12:35" shows "title | author.name",
        "goto app/Http/Controllers/PostController.php:12:35" shows "app/Http/Requests/StorePostRequest.php:12 ",
        "complete app/Http/Requests/StorePostRequest.php:12:25" shows "required | exists",
        "goto app/Http/Requests/StorePostRequest.php:12:25" shows "vendor/laravel/framework/src/Illuminate/Validation/Validator.php:7 ",
        "goto app/Filament/Resources/PostResource.php:16:72" shows "app/Models/Post.php:29 ",
        "complete app/Support/PackageQueries.php:13:33" shows "posts (hasMany)",
        "goto app/Support/PackageQueries.php:13:33" shows "app/Models/User.php:17 ",
        "complete app/Support/PackageQueries.php:18:77" shows "likedPosts (belongsToMany)",
        "goto app/Support/PackageQueries.php:18:77" shows "app/Models/User.php:27 ",
        "complete app/Support/PackageQueries.php:19:24" shows "descendants (tree)",
        "goto app/Support/PackageQueries.php:19:24" shows "vendor/staudenmeir/laravel-adjacency-list/src/Eloquent/HasRecursiveRelationships.php:11 ",
        "complete database/sketches/2024_03_01_000000_link_posts.php:18:22" shows "throughPosts (Post) | throughLatestPost (Post)",
        "goto database/sketches/2024_03_01_000000_link_posts.php:18:22" shows "app/Models/User.php:17 ",
        "complete app/Models/Post.php:62:30" shows "published (scope) | draft (scope)",
        "goto app/Models/Post.php:62:30" shows "database/migrations/2024_02_01_000000_rework_posts_and_comments.php:14 ",
        "goto app/Http/Resources/PostResource.php:12:38" shows "database/migrations/2024_01_10_000000_create_posts_table.php:14 ",
        "goto app/Http/Resources/PostResource.php:12:93" shows "app/Models/User.php:9 ",
        "goto database/seeders/DatabaseSeeder.php:14:16" shows "database/factories/PostFactory.php:8 ",
        "goto app/Http/Controllers/PostController.php:22:63" shows "database/migrations/2024_01_10_000000_create_posts_table.php:12 ",
        "complete app/Services/Reports.php:22:9" shows "Cache (\\Illuminate\\Support\\Facades)",
        "complete app/Support/Tasks.php:14:26" shows "low | normal | high",
    )

    /**
     * Thanks to the "\n" anchor, "0 target(s)" cannot be satisfied by "10 target(s)".
     */
    @Test
    fun `a miss gives nothing`() = jobs(
        // A prefix no name starts with; a cast key that is no column; a file that does not exist; a protected field in a path.
        "complete routes/web.php:6:43" shows "0 lookup(s)",
        "goto app/Models/Post.php:26:37" shows "0 target(s)",
        "goto app/Support/Assets.php:16:31" shows "0 target(s)",
        "goto app/Support/Shipping.php:22:35" shows "0 target(s)",
    )

    /**
     * Reruns a power-joins case from the previous test, in a copy without the package.
     */
    @Test
    fun `power-joins references need the package`() {
        val output = onCopy { copy ->
            val composer = copy.resolve("composer.json")
            // Swaps the quoted package name for "none/none", so composer.json no longer names
            // eloquent-power-joins.
            composer.writeText(composer.readText().replace("\"kirschbaum-development/eloquent-power-joins\"", "\"none/none\""))
            // At this caret the full fixture goes to app/Models/User.php:17; here it must find
            // nothing.
            launchIn(copy, "goto", "app/Support/PackageQueries.php:13:33")
        }
        // The check uses startsWith because this output comes from launchIn, not jobs; the whole
        // output is the failure message.
        assertTrue(output.startsWith("0 target(s)"), output)
    }
}

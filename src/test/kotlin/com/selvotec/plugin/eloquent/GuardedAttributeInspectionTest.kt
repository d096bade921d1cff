/*
 * Runs the guarded-attribute inspection through the launcher and checks three things: the report
 * for the controller, the cases that must report nothing, and what each of the four quick fixes
 * does at the second problem. problem() builds the expected report block for one line. Blocks
 * differ only in the line number and the force method named in the second fix. The tests join
 * blocks with "\n" and close with a "N problem(s)" count line, and compare the whole output
 * exactly.
 */
package com.selvotec.plugin.eloquent

import com.selvotec.plugin.testing.fixtureProject
import com.selvotec.plugin.testing.launch
import com.selvotec.plugin.testing.launchIn
import com.selvotec.plugin.testing.onCopy
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals

class GuardedAttributeInspectionTest {
    private val controller = "app/Http/Controllers/PostController.php"
    /**
     * The fix titles in the order the report prints them; the last test indexes them 0 to 3 to
     * pair each with its expected output.
     */
    private val fixes = listOf("Add user_id to the fillable attributes of Post", "Use forceFill()", "Exclude user_id of Post from the check", "Exclude user_id from the check")

    /**
     * The paths handed to onCopy: the controller with its base class and request, the model,
     * composer.json, artisan and the framework vendor directory.
     */
    private val paths = arrayOf(controller, "app/Http/Controllers/Controller.php", "app/Http/Requests/StorePostRequest.php", "app/Models/Post.php", "composer.json", "artisan", "vendor/laravel/framework/src/Illuminate")

    /**
     * Column 49 stays fixed. For example, problem(14, "forceCreate") starts with
     * "...PostController.php:14:49" and has "fix: Use forceCreate()" as its second fix. trimIndent
     * removes the shared indent, so each block starts at the path and its fix lines keep two
     * spaces.
     */
    private fun problem(line: Int, fill: String) = """
        $controller:$line:49 Guarded attribute assignment, attribute 'user_id' is not fillable.
          fix: Add user_id to the fillable attributes of Post
          fix: Use $fill()
          fix: Exclude user_id of Post from the check
          fix: Exclude user_id from the check
    """.trimIndent()

    @Test
    fun `inspect lists each guarded assignment once, with its four fixes`() {
        assertEquals(problem(14, "forceCreate") + "\n" + problem(19, "forceFill") + "\n2 problem(s)\n", launch("inspect", controller))
    }

    @Test
    fun `the seeder, unguarded(), the builder update, the factory and an empty guarded list are skipped`() {
        // The seeder assigns the guarded id; the controller's other calls, after line 19, are absent from the list above.
        assertEquals("0 problem(s)\n", launch("inspect", "database/seeders/DatabaseSeeder.php"))
        // In the copied directory, the model's ['id'] list becomes [] and $fillable is emptied
        // before the controller is inspected. With an empty guarded list nothing is reported, even
        // though user_id is no longer fillable.
        val unguarded = onCopy(*paths) { dir ->
            File(dir, "app/Models/Post.php").apply { writeText(readText().replace("\$fillable = ['title', 'slug', 'content']", "\$fillable = []").replace("['id']", "[]")) }
            launchIn(dir, "inspect", controller)
        }
        assertEquals("0 problem(s)\n", unguarded)
    }

    @Test
    fun `each fix leaves the file, the model and the problems as expected`() {
        // The original texts are read from fixtureProject, so the expected outputs start from the
        // unmodified files.
        val post = File(fixtureProject, "app/Models/Post.php").readText()
        val source = File(fixtureProject, controller).readText()
        // The forceFill fix only clears the line-19 problem, so the line-14 report remains with a
        // count of 1.
        val store = problem(14, "forceCreate") + "\n1 problem(s)\n"
        // Each output lists the changed files as "--- path" followed by their text, then "---
        // problems left" and the remaining report. Only the first fix adds a Post.php section,
        // appending 'user_id' after 'content'. The second rewrites fill( to forceFill(. The two
        // exclusions leave the controller text as it was and clear every problem.
        val expected = mapOf(
            fixes[0] to "--- $controller\n$source--- app/Models/Post.php\n" +
                post.replace("'content']", "'content', 'user_id']") + "--- problems left\n0 problem(s)\n",
            fixes[1] to "--- $controller\n${source.replace("\$post->fill(", "\$post->forceFill(")}--- problems left\n$store",
            fixes[2] to "--- $controller\n$source--- problems left\n0 problem(s)\n",
            fixes[3] to "--- $controller\n$source--- problems left\n0 problem(s)\n",
        )
        for ((fix, output) in expected) {
            // Each fix gets its own onCopy call aimed at the line-19 problem, and the fix title
            // serves as the assertion message.
            assertEquals(output, onCopy(*paths) { launchIn(it, "fix", "$controller:19:49", fix) }, fix)
        }
    }
}

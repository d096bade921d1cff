/*
 * Tests the Helper Code settings page and the helper files it drives. The first test runs the IDE
 * launcher with the settings command, captures its printed output, and splits it at the applied
 * line. The second loads a copied fixture as a project, sets the date class, runs
 * afterConfigurationTask and reads the files written under vendor/_helper_code.
 */
package com.selvotec.plugin.helperCodeGeneration

import com.intellij.idea.Launcher
import com.intellij.openapi.project.ProjectManager
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.testing.fixtureProject
import com.selvotec.plugin.testing.onCopy
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class HelperCodeSettingsTest {
    @Test
    fun `settings shows the page, hides the rows of a ticked-off one, and applies what LaravelIdeaSettings reads back`() {
        val bytes = ByteArrayOutputStream()
        val launcher = Launcher(PrintStream(bytes, true, Charsets.UTF_8))
        val code = launcher.run(arrayOf(fixtureProject.path, "settings", "Helper Code",
            "Generate facade aliases code=false", "Generate Helper Code (in this project)=false"))
        val output = bytes.toString(Charsets.UTF_8)
        assertEquals(0, code, output)
        // Text before applied is the page as first shown. Text after it is the page once the two
        // values were set, where turning off helper code generation hides its dependent rows such
        // as the decimal one.
        val (before, after) = output.split("applied\n")
        assertContains(before, "JCheckBox: Show Eloquent model preview")
        assertContains(before, "JLabel: Helper files directory:")
        assertContains(before, "JTextField: vendor/_helper_code")
        assertContains(before, "Label: Custom table prefixes:")
        assertContains(before, "JCheckBox: Mark decimal values as string")
        assertContains(after, "JCheckBox: Generate Helper Code (in this project)")
        assertFalse("Mark decimal values as string" in after)
        // The launcher keeps the project it opened, so these settings are the ones the page
        // applied. The facade flag is project-level, while helper generation is a personal
        // setting.
        val settings = LaravelIdeaSettings.getInstance(launcher.project)
        assertFalse(settings.helperCode.addFacadeAliases)
        assertFalse(settings.personalSettings().helperCode.generateHelperCode)
    }

    @Test
    fun `afterConfigurationTask writes the models' helper file, the facade aliases and the ignore file`() {
        onCopy { copy ->
            val settings = LaravelIdeaSettings.getInstance(ProjectManager.getInstance().loadAndOpenProject(copy))
            settings.helperCode.useProvidedDateClass = true
            // With useProvidedDateClass on, date columns are typed with this class, as the
            // published_at property checked below shows.
            settings.helperCode.dateClass = "Carbon\\CarbonImmutable"
            settings.afterConfigurationTask()
            val directory = File(copy, "vendor/_helper_code")
            val models = File(directory, "_ide_helper_models.php").readText()
            assertContains(models, "namespace App\\Models {\n")
            // Each property must sit on its own docblock line, indented by five spaces.
            listOf("int \$user_id", "string \$title", "\\Carbon\\CarbonImmutable \$published_at", "int \$commentable_id")
                .forEach { assertContains(models, "     * @property $it\n") }
            assertContains(models, "     */\n    class Post {}\n")
            assertContains(File(directory, "_ide_helper_facades.php").readText(), "    class Cache extends \\Illuminate\\Support\\Facades\\Cache {}\n")
            assertTrue(File(directory, ".gitignore").isFile)
        }
    }
}

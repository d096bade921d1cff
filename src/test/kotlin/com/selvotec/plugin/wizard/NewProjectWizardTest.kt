/*
 * Tests the Laravel new-project wizard in three ways. One test runs it end to end through
 * Launcher's new-project command with real composer, php and git. Another checks that validation
 * stops on an empty interpreter. The last checks the pieces: extension registrations, starter-kit
 * core packages, artisan command lists, the composer commands the installation steps build, and
 * the artisan runner stopping at the first failure. The end-to-end test runs only when all three
 * tools are on PATH, and the last test returns early when no "php" interpreter is found.
 */
package com.selvotec.plugin.wizard

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.GeneratorNewProjectWizard
import com.intellij.idea.Launcher
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.ProjectTemplatesFactory
import com.jetbrains.php.composer.execution.ComposerExecution
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl
import com.selvotec.plugin.wizard.installation.ComposerAdditionalPackagesInstall
import com.selvotec.plugin.wizard.installation.ComposerCreateProject
import com.selvotec.plugin.wizard.installation.InstallationContext
import com.selvotec.plugin.wizard.installation.InstallationLog
import com.selvotec.plugin.wizard.runners.ArtisanCommandRunner
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import javax.swing.JCheckBox
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class NewProjectWizardTest {
    /**
     * Runs the launcher with "new-project", the target directory and Field=value options. Its
     * output goes to an autoflushing UTF-8 stream, and the method returns the exit code with the
     * captured text.
     */
    private fun newProject(dir: File, vararg options: String): Pair<Int, String> {
        val bytes = ByteArrayOutputStream()
        val code = Launcher(PrintStream(bytes, true, Charsets.UTF_8)).run(arrayOf("new-project", dir.path, *options))
        return code to bytes.toString(Charsets.UTF_8)
    }

    @Test
    fun `new-project shows the form, runs composer, artisan and git, and reports done`(@TempDir temp: File) {
        // PATH is split on ':', the Unix separator. The test is skipped, not failed, when any tool
        // is missing.
        assumeTrue(listOf("composer", "php", "git").all { p -> System.getenv("PATH").split(':').any { File(it, p).canExecute() } })
        val dir = File(temp, "blog")
        val (code, output) = newProject(dir, "Interpreter=php", "Use globally installed composer=true", "Laravel Telescope=true", "Query Builder=true")
        assertEquals(0, code, output)
        // The output must show the rendered form components, Telescope's published config, git's
        // init message and an information balloon.
        for (shown in listOf("JComboBox: php", "ComboBox: None", "ActionLink: Configure", "Published config/telescope.php", "Initialized empty Git", "balloon INFORMATION"))
            assertContains(output, shown)
        // Both packages land in require: telescope with ^1.0, then query builder on the next line
        // with eight-space indentation.
        assertContains(File(dir, "composer.json").readText(), "\"laravel/telescope\": \"^1.0\",\n        \"spatie/laravel-query-builder\"")
        // key:generate ran: the key is base64 of 32 bytes, which is 44 characters.
        assertContains(File(dir, ".env").readText(), Regex("APP_KEY=base64:\\S{44}"))
        // Choosing globally installed composer means no composer.phar is downloaded.
        assertTrue(File(dir, ".git").isDirectory && File(dir, "config/telescope.php").isFile && !File(dir, "composer.phar").exists())
    }

    @Test
    fun `an empty interpreter is reported and nothing is created`(@TempDir temp: File) {
        // An empty Interpreter value gives exit code 1 and the validation message, and the target
        // directory is never created.
        val (code, output) = newProject(File(temp, "blog"), "Interpreter=")
        assertEquals(1 to true, code to ("invalid: Unable to find interpreter" in output))
        assertFalse(File(temp, "blog").exists())
    }

    @Test
    fun `registrations, core packages, composer and artisan arguments, and the first failing command`(@TempDir temp: File) {
        val context = WizardContext(null)
        assertEquals("Laravel", ProjectTemplatesFactory.EP_NAME.extensionList.single().createTemplates(null, context).single().getName())
        assertTrue((ModuleBuilder.EP_NAME.extensionList.single() as LaravelModuleBundler).isAvailable())
        assertEquals("PHP", GeneratorNewProjectWizard.EP_NAME.extensionList.single().also { it.createStep(context) }.getGroupName())

        val packages = LaravelProjectPackages()
        val settings = LaravelProjectGeneratorSettings(packages)
        // With no kit the core package is laravel/laravel at stable stability, and every kit uses
        // dev. substringAfterLast('=') takes the value after the last '=', so "--stability=dev"
        // gives "dev".
        for ((kit, core) in mapOf("" to "laravel/laravel", "vue" to "laravel/vue-starter-kit", "volt" to "laravel/livewire-starter-kit:dev-components")) {
            settings.usedStarterKit = kit
            assertEquals(core to (if (kit == "") "stable" else "dev"), settings.getCorePackageName() to settings.getCorePackageArguments().substringAfterLast('='))
        }
        // Sail (configured services) and Telescope (migrations) ticked, Sail asked for twice.
        packages.getConfigurationPanel(settings) {}.components.flatMap { (it as Container).components.toList() }
            .filter { it is JCheckBox && it.text in setOf("Laravel Sail", "Laravel Telescope") }.forEach { (it as JCheckBox).doClick(0) }
        // Sail is added a second time, yet the require command below lists it only once.
        settings.addComposerPackage("laravel/sail")
        // configurePackages derives the artisan commands: sail:install with the mysql and redis
        // services, then telescope:install, and migrate last.
        settings.configurePackages()
        assertEquals(listOf("--no-interaction sail:install --with=mysql,redis", "--no-interaction telescope:install", "--no-interaction migrate"), settings.listArtisanCommands())

        val project = ProjectManager.getInstance().loadAndOpenProject(temp)
        val commands = mutableListOf<String>()
        // A fake composer that always reports itself configured. It records each command and runs
        // "true", which exits 0.
        settings.composerExecution = object : ComposerExecution() {
            override fun isWellConfigured(project: Project, reportProblems: Boolean) = true
            override fun createProcessHandler(project: Project, workingDir: String, command: List<String>) =
                KillableColoredProcessHandler(GeneralCommandLine("true")).also { commands.add(command.joinToString(" ")) }
        }
        // The installation steps target the opened project's base directory, with an empty Module.
        val (steps, log) = InstallationContext(project, project.baseDir, object : Module {}) to InstallationLog(project)
        // && short-circuits, so the additional-packages step runs only if create-project
        // succeeded.
        assertTrue(ComposerCreateProject().install(steps, settings, log).wasSuccess && ComposerAdditionalPackagesInstall().install(steps, settings, log).wasSuccess)
        // The starter kit is still "volt" from the loop's last pass, so create-project uses the
        // livewire kit with dev stability and writes into .laravel-create-project.
        assertEquals(listOf("create-project laravel/livewire-starter-kit:dev-components .laravel-create-project --remove-vcs --prefer-dist --ansi --no-interaction --ignore-platform-reqs --stability=dev",
            "require laravel/sail laravel/telescope"), commands)

        // Returns early, ending the test, when no interpreter named "php" is found.
        val php = PhpInterpretersManagerImpl.getInstance(project).findInterpreter("php") ?: return
        // The interpreter that the selector shows at first is the chosen one.
        assertEquals("php", PhpInterpreterSelector(project).interpreter?.name)
        // Copies the skeleton's artisan script into the temp directory, which is the runner's
        // working path.
        File("stubs/composer/skeleton/artisan").copyTo(File(temp, "artisan"))
        val runner = ArtisanCommandRunner(project, php, temp.path)
        // The unknown command "nope" fails, so the runner stops and key:generate never runs, which
        // is why no .env appears.
        assertFalse(runner.runCommands(listOf("--no-interaction nope", "--no-interaction key:generate"), ProgressIndicator(), log).wasSuccess)
        assertFalse(File(temp, ".env").exists())
    }
}

/*
 * Tests how artisan runners, database meta sources and connection providers are chosen from the
 * plugin service's extension points. The tests share one opened fixture with its settings and
 * PropertiesComponent, where the default runner id is stored under DEFAULT_RUNNER_KEY. withPoints
 * swaps the service's extensionPoints field by reflection, so a test can present other runners or
 * meta sources, and puts the registered value back afterwards.
 */
package com.selvotec.plugin.misc

import com.intellij.ide.util.PropertiesComponent
import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.eloquent.database.migrations.DatabaseFromMigrationsMetaSource
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.extension.LaravelIdeaService
import com.selvotec.plugin.extension.extensionPoints.DefaultExtensionPoints
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig
import com.selvotec.plugin.integrations.database.providers.LaravelDatabaseConfigConnectionProvider
import com.selvotec.plugin.misc.console.ConsoleCommands
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.selvotec.plugin.misc.console.run.PhpInterpreterArtisanCommandRunner
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.printedBy
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ArtisanRunnerTest {
    private val project = openFixture()
    private val settings = LaravelIdeaSettings.getInstance(project)
    private val properties = PropertiesComponent.getInstance(project)

    /** Runs [block] with the service's extension points replaced, as if other plug-ins registered more. */
    private fun <T> withPoints(points: ExtensionPoints, block: () -> T): T {
        // isAccessible lets get and set reach the field regardless of its visibility.
        val field = LaravelIdeaService::class.java.getDeclaredField("extensionPoints").apply { isAccessible = true }
        val service = LaravelIdeaService.getInstance()
        val registered = field.get(service)
        field.set(service, points)
        try {
            // The finally restores the registered points even when block throws, so a failed
            // assertion does not leave the replacement in place for other tests.
            return block()
        } finally {
            field.set(service, registered)
        }
    }

    @Test
    fun `the registered PHP runner runs artisan in the project root and shows its output in a run tab`() {
        // The Terminal runner comes first; the user picked this one.
        ArtisanCommandRunner.setDefaultRunner(project, PhpInterpreterArtisanCommandRunner())
        val runner = ArtisanCommandRunner.getDefaultRunner(project)
        assertIs<PhpInterpreterArtisanCommandRunner>(runner)
        // printedBy captures what the run prints: the tab title, the artisan arguments joined by
        // spaces, and the exit line.
        val shown = printedBy { runner.run(project, listOf("migrate", "--force"), "migrate") }
        assertTrue(shown.contains("run: migrate\nartisan migrate --force\nProcess finished with exit code 0"), shown)
        // A command of the registry runs by its name.
        val command = ConsoleCommands.getCommandsByName(settings, "report:send").single()
        assertTrue(printedBy { command.run() }.contains("artisan report:send"))
    }

    @Test
    fun `the stored runner id wins, an unknown one gives the first runner, none registered gives the PHP one`() {
        val php = PhpInterpreterArtisanCommandRunner()
        // A second runner that delegates everything to php and differs only in its id.
        val terminal = object : ArtisanCommandRunner by php {
            override fun getId() = "terminal"
        }
        withPoints(object : ExtensionPoints by DefaultExtensionPoints() {
            override fun getArtisanCommandRunners() = listOf(php, terminal)
        }) {
            ArtisanCommandRunner.setDefaultRunner(project, terminal)
            assertSame(terminal, ArtisanCommandRunner.getDefaultRunner(project))
            // An id matching no registered runner falls back to the first in the list, php.
            properties.setValue(ArtisanCommandRunner.DEFAULT_RUNNER_KEY, "gone")
            assertSame(php, ArtisanCommandRunner.getDefaultRunner(project))
        }
        // Clearing the key shows the fallback when nothing is stored and nothing is registered.
        properties.setValue(ArtisanCommandRunner.DEFAULT_RUNNER_KEY, null)
        withPoints(object : ExtensionPoints by DefaultExtensionPoints() {
            override fun getArtisanCommandRunners() = emptyList<ArtisanCommandRunner>()
        }) {
            assertIs<PhpInterpreterArtisanCommandRunner>(ArtisanCommandRunner.getDefaultRunner(project))
        }
    }

    @Test
    fun `one meta source is used as is, of several the one the personal setting names`() {
        val helperCode = settings.personalSettings().helperCode
        // The name is set before the swap, to show that a single meta source is used whatever the
        // setting names. The finally resets it.
        helperCode.modelsDatabaseMetaSource = "other"
        try {
            assertIs<DatabaseFromMigrationsMetaSource>(LaravelIdeaService.getInstance().getDatabaseMetaSource(settings))
            val other = object : DatabaseMetaSource {
                override val id = "other"
                override fun getTables(settings: LaravelIdeaSettings) = DatabaseTables(emptyList())
            }
            withPoints(object : ExtensionPoints by DefaultExtensionPoints() {
                override fun getDatabaseMetaSources() = listOf(DatabaseFromMigrationsMetaSource(), other)
            }) {
                assertSame(other, LaravelIdeaService.getInstance().getDatabaseMetaSource(settings))
                helperCode.modelsDatabaseMetaSource = null
                // With several sources and no name chosen, no source is returned.
                assertNull(LaravelIdeaService.getInstance().getDatabaseMetaSource(settings))
            }
        } finally {
            helperCode.modelsDatabaseMetaSource = null
        }
    }

    @Test
    fun `the config provider lists the connections of config database php with the env values`() {
        // The config provider comes first among the connection providers. It yields sqlite and
        // mysql, and only mysql has a host, db.local.
        val provider = ExtensionPoints.instance.getDatabaseConnectionProviders().first()
        assertIs<LaravelDatabaseConfigConnectionProvider>(provider)
        assertEquals(
            listOf(DatabaseConnectionConfig("sqlite", "sqlite", null, null, null), DatabaseConnectionConfig("mysql", "mysql", "db.local", null, null)),
            provider.getConnectionInfos(project)
        )
    }
}

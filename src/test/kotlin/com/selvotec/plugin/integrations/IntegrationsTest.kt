/*
 * Tests the plugin's integrations: running artisan commands, code generation, finding database
 * connections in Docker Compose files and the cloud service, the helper-code workflow extension,
 * and the runner choice dialog. The launcher test runs each scenario on a fresh fixture copy,
 * first writing or deleting files, then checks the printed output for expected fragments. The
 * Docker tests parse compose text directly or load a project from a temporary folder. The last
 * test drives ChooseArtisanRunnerDialog by swapping DialogWrapper.answer.
 */
package com.selvotec.plugin.integrations

import cloud.CloudServer
import com.google.gson.JsonParser
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.OptionAction
import com.intellij.psi.PsiManager
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig
import com.selvotec.plugin.integrations.docker.DockerComposeDatabaseConnectionProvider
import com.selvotec.plugin.integrations.docker.DockerComposeParsingUtil
import com.selvotec.plugin.integrations.terminal.TerminalArtisanCommandRunner
import com.selvotec.plugin.integrations.terminal.ui.ChooseArtisanRunnerDialog
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.selvotec.plugin.misc.console.run.PhpInterpreterArtisanCommandRunner
import com.selvotec.plugin.testing.fixtureProject
import com.selvotec.plugin.testing.launchIn
import com.selvotec.plugin.testing.onCopy
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.printedBy
import org.jetbrains.yaml.psi.YAMLFile
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.Action
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull

class IntegrationsTest {
    /** Writes [files] into this folder (null: removes the file). */
    private fun File.write(files: Map<String, String?>) =
        files.forEach { (path, text) -> File(this, path).let { if (text == null) it.delete() else it.writeText(text) } }

    @Test
    fun `launcher runs the artisan popup in the terminal, the console page, found connections, the cloud, qodana and code generations`() {
        // A local CloudServer answers with the JSON in src/test/resources/cloud.json. Its port
        // from start() is published through the selvotec.cloud.api property, and the finally block
        // stops the server and clears the property so later tests are not affected.
        val server = CloudServer(JsonParser.parseString(File("src/test/resources/cloud.json").readText()).asJsonObject)
        System.setProperty("selvotec.cloud.api", "http://127.0.0.1:${server.start()}")
        // Base arguments for the found-connections action; scenarios append the checkbox answers
        // or buttons to use.
        val found = arrayOf("action", "Laravel.AddFoundDatabaseConnections")
        // Enables additional arguments on the Artisan Console page, then, after the + separator,
        // runs report:send in the same launch. Scenarios only add the field's value.
        val arguments = arrayOf("settings", "Artisan Console", "Enable additional arguments=true", "+", "action", "Laravel.RunArtisanCommand", "report:send")
        // Leaves only a non-database app service and deletes config/database.php, so the action
        // has no connection to offer.
        val noDatabase = mapOf("docker-compose.yml" to "services:\n  app:\n    image: php\n", "config/database.php" to null)
        try {
            // Each Triple holds the launcher arguments, the files to write or delete first, and
            // the fragments the output must contain.
            listOf(
                Triple(arrayOf("action", "Laravel.RunArtisanCommand", "report:send"), emptyMap(), listOf(
                    "popup \"Artisan command:\": logs:prune, report:send", "dialog \"Run report:send\": OK", "dialog \"Run Console Settings\": OK",
                    "terminal \"Laravel Command\" in ", ": php artisan report:send\nartisan report:send\n",
                    // The startup's Laravel info runs the metadata updaters.
                    "progress: Fetching Laravel Project Metadata\n",
                )),
                // With additional arguments enabled, they follow the name; none entered, the bare command.
                Triple(arguments + "Additional arguments=--queue=low", emptyMap(), listOf(": php artisan report:send --queue=low\n")),
                Triple(arguments + "Additional arguments=", emptyMap(), listOf(": php artisan report:send\nartisan report:send\n")),
                Triple(arrayOf("action", "Laravel.GenerateCode", "Make Report", "ReportCard"), emptyMap(), listOf(
                    "popup \"Code generation:\": Create Livewire Component, Create Volt Component, Create Blade Component, Make Report", "ComboBox: Blade only",
                    "--- app/Reports/ReportCard.php\n<?php\n\nnamespace App\\Reports;\n\n/** Blade only */\nclass ReportCard\n",
                )),
                // A file's own base class, here with the class name in the template.
                Triple(arrayOf("action", "Laravel.GenerateCode", "Make Report", "ReportCard"), mapOf("custom-config.json" to File(fixtureProject, "custom-config.json").readText()
                    .replace("\"files\": [{", "\"files\": [{\"baseClass\": \"Illuminate\\\\Database\\\\Eloquent\\\\Model\", ").replace("\"\${INPUT_CLASS}\"", "\"\${INPUT_CLASS}\${BASE_EXTENDS_STRING}\"")),
                    listOf("class ReportCard extends Model\n")),
                Triple(arrayOf("action", "Laravel.GenerateCode", "Make Report", ""), emptyMap(), listOf("dialog \"Make Report\": Not a class name", "0 created file(s)")),
                Triple(arrayOf("settings", "Artisan Console"), emptyMap(), listOf(
                    "ComboBox: In Terminal\n      - In Terminal\n      - With PHP Interpreter", "Ask before running", "ComboBox: php artisan",
                )),
                Triple(found + arrayOf("db=true", "pgsql=true"), emptyMap(), listOf(
                    "data source db: jdbc:mysql://localhost:3307/laravel user sail driver com.mysql.cj.jdbc.Driver\n" +
                        "data source pgsql: jdbc:postgresql://localhost:5432/app user sail driver org.postgresql.Driver\n",
                )),
                Triple(found + arrayOf("Add Laravel Cloud Databases", "API token=cloud-token", "main=true"), emptyMap(),
                    listOf("dialog \"Laravel Cloud\": OK", "data source main: jdbc:mysql://main.db.cloud.test:3306 user admin")),
                Triple(found, noDatabase, listOf("Database Connections: No database connections found")),
                Triple(arrayOf("qodana"), emptyMap(), listOf("1 workflow extension(s)\n", "qodana: Laravel Idea: Helper Code Generation", "/vendor/_helper_code\n")),
                Triple(arrayOf("settings", "Helper Code", "Automatically add helper code directory to PHP Include path=false", "+", "qodana"),
                    emptyMap(), listOf("PHP include path: \n")),
            ).forEach { (command, files, expected) ->
                // The launcher's output after what the stand-ins print (terminal, notifications, Qodana).
                val output = onCopy { dir -> dir.write(files); printedBy { print(launchIn(dir, *command)) } }
                // Fragments are checked only as substrings, so their order and any other output
                // are not compared.
                expected.forEach { assertContains(output, it) }
            }
        } finally {
            server.stop()
            System.clearProperty("selvotec.cloud.api")
        }
    }

    @Test
    fun `dot-docker-env then dot-env, an env_file instead of both, compose environment over them`(@TempDir temp: File) {
        // The port comes from PORT with default 1 and the database from DB, so each case shows
        // which env source supplied the values.
        val db = "services:\n  db:\n    image: mysql\n    ports: ['\${PORT:-1}:3306']\n    environment:\n      MYSQL_DATABASE: \${DB}\n"
        // Case one gets DB=a from .docker.env, but .env's PORT=3 overrides its PORT=2. Case two
        // gets PORT=4 from the compose environment, which beats .env's 3. Case three reads only
        // the env_file: DB=b, and with PORT unset the port falls back to 1.
        listOf(
            mapOf("docker-compose.yml" to db, ".docker.env" to "PORT=2\nDB=a\n", ".env" to "PORT=3\n") to ("3" to "a"),
            mapOf("docker-compose.yml" to db + "  app:\n    environment:\n      - PORT=4\n", ".env" to "PORT=3\nDB=a\n") to ("4" to "a"),
            mapOf("compose.yaml" to db + "    env_file: custom.env\n", "custom.env" to "DB=b\n", ".env" to "PORT=3\n") to ("1" to "b"),
        ).forEachIndexed { n, (files, expected) ->
            val dir = File(temp, "$n").apply { mkdir() }.also { it.write(files) }
            // Each case gets its own subfolder opened as a project. single() requires exactly one
            // connection, the db service.
            val found = DockerComposeDatabaseConnectionProvider().getConnectionInfos(ProjectManager.getInstance().loadAndOpenProject(dir)).single()
            assertEquals(expected, found.port to found.database)
        }
    }

    @Test
    fun `an image gives the driver and default port, a published port wins, other images are no database`() {
        val project = openFixture()
        val file = PsiManager.getInstance(project).parse(project, null, """
            services:
              maria: {image: 'mariadb:11', environment: [MARIADB_DATABASE=shop, MYSQL_USER=u]}
              my: {image: 'mysql/mysql-server:8.0'}
              pg: {image: 'postgres:16', ports: ['127.0.0.1:5433:5432/tcp']}
              cache: {image: redis}
        """.trimIndent(), "compose.yml")
        assertEquals(
            listOf(
                DatabaseConnectionConfig("maria", "mariadb", "localhost", "3306", "shop", "u"),
                DatabaseConnectionConfig("my", "mysql", "localhost", "3306", null, null),
                DatabaseConnectionConfig("pg", "pgsql", "localhost", "5433", null, null),
            ),
            DockerComposeParsingUtil.extractDatabaseServices(file as YAMLFile, emptyMap()),
        )
    }

    @Test
    fun `the runner choice offers the other runners, stores the pick, and is skipped when told not to ask`() {
        val project = openFixture()
        var picked: ArtisanCommandRunner? = null
        // The OK action is named for the terminal runner and carries the PHP runner as its single
        // option. The callback receives whichever runner is chosen.
        val ok = ChooseArtisanRunnerDialog.makeOkAction(project) { picked = it }
        assertEquals("Run In Terminal", ok.getValue(Action.NAME))
        val option = (ok as OptionAction).getOptions().single()
        assertEquals("Run With PHP Interpreter", option.getValue(Action.NAME))
        option.actionPerformed(null)
        assertIs<PhpInterpreterArtisanCommandRunner>(picked)

        // DialogWrapper.answer decides how each shown dialog ends. The previous value is restored
        // in finally.
        val answer = DialogWrapper.answer
        try {
            DialogWrapper.answer = { false }
            // A cancelled dialog returns no runner. Accepting it returns the terminal runner and
            // stores it as the default.
            assertNull(ChooseArtisanRunnerDialog(project, "Run").showAndGetRunner())
            DialogWrapper.answer = { true }
            assertIs<TerminalArtisanCommandRunner>(ChooseArtisanRunnerDialog(project, "Run").showAndGetRunner())
            assertEquals("run-in-terminal", ArtisanCommandRunner.getDefaultRunner(project).getId())
            ArtisanCommandRunner.setDontAskRunner(project, true)
            // With don't-ask set, the dialog must not show at all: the answer throws if it is
            // consulted, and the stored runner is returned.
            DialogWrapper.answer = { error("asked") }
            assertIs<TerminalArtisanCommandRunner>(ChooseArtisanRunnerDialog(project, "Run").showAndGetRunner())
        } finally {
            DialogWrapper.answer = answer
        }
    }
}

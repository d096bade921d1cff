package com.selvotec.plugin.testing

import com.intellij.idea.Launcher
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** The fixture project: a small framework-shaped project under src/test/resources/laravel. */
val fixtureProject = File("src/test/resources/laravel")

/** Runs one launcher command on the fixture, the way the README starts it, and returns its output. */
fun launch(vararg command: String): String {
    val bytes = ByteArrayOutputStream()
    val code = Launcher(PrintStream(bytes, true, Charsets.UTF_8)).run(arrayOf(fixtureProject.path, *command))
    val output = bytes.toString(Charsets.UTF_8)
    check(code == 0) { "launcher exited with $code:\n$output" }
    return output
}

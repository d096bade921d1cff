package com.selvotec.plugin.testing

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.idea.Launcher
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringParameterCompletion
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** The fixture project: a small framework-shaped project under src/test/resources/laravel. */
val fixtureProject = File("src/test/resources/laravel")

/** Runs one launcher command on the fixture, the way the README starts it, and returns its output. */
fun launch(vararg command: String): String = launchIn(fixtureProject, *command)

/** Runs one launcher command on the project in [folder] and returns its output. */
fun launchIn(folder: File, vararg command: String): String {
    val bytes = ByteArrayOutputStream()
    // The folder path goes first, then the command; the stream flushes on every write and uses
    // UTF-8, so the bytes hold all output once run returns.
    val code = Launcher(PrintStream(bytes, true, Charsets.UTF_8)).run(arrayOf(folder.path, *command))
    val output = bytes.toString(Charsets.UTF_8)
    // A non-zero exit fails the test and shows the launcher's output in the message.
    check(code == 0) { "launcher exited with $code:\n$output" }
    return output
}

/** Runs [block] on a temporary copy of the fixture (or of only its [paths]), so that what a run writes stays there. */
fun <T> onCopy(vararg paths: String, block: (File) -> T): T {
    val copy = Files.createTempDirectory("laravel").toFile()
    try {
        // With no paths the whole fixture is copied; otherwise only the listed paths, each at the
        // same relative place in the copy.
        if (paths.isEmpty()) fixtureProject.copyRecursively(copy)
        paths.forEach { File(fixtureProject, it).copyRecursively(File(copy, it)) }
        return block(copy)
    } finally {
        // The copy is deleted even when block throws, so a run leaves nothing behind.
        copy.deleteRecursively()
    }
}

/** What [block] prints to the standard output, where the stand-ins report what they were handed. */
fun printedBy(block: () -> Unit): String {
    val original = System.out
    val bytes = ByteArrayOutputStream()
    System.setOut(PrintStream(bytes, true, Charsets.UTF_8))
    try {
        block()
    } finally {
        // System.out is restored even when block throws; otherwise later tests would print into
        // this buffer.
        System.setOut(original)
    }
    return bytes.toString(Charsets.UTF_8)
}

/** The fixture opened as the IDE opens a project, with plugin.xml loaded. */
fun openFixture(): Project = ProjectManager.getInstance().loadAndOpenProject(fixtureProject)

/** A parsed file of the project by its project-relative path. */
fun Project.psiFile(path: String): PsiFile = PsiManager.getInstance(this).findFile(baseDir.findFileByRelativePath(path)!!)!!

/** The string literal of a file whose contents are [contents]. */
fun PsiFile.stringLiteral(contents: String): StringLiteralExpression =
    PsiTreeUtil.findChildrenOfType(this, StringLiteralExpression::class.java).first { it.contents == contents }

/** The lookup strings a rule table offers at [literal], as its completion provider asks it (typed [prefix]). */
fun StringParameterCompletion.lookupStrings(literal: StringLiteralExpression, prefix: String = ""): List<String> =
    mutableListOf<String>().also { found ->
        StringInParameterListCompletion.complete(this, literal, CompletionResultSet(PrefixMatcher(prefix)) { found.add(it.lookupString) })
    }

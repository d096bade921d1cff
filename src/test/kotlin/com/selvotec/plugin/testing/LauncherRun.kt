package com.selvotec.plugin.testing

import com.intellij.idea.Launcher
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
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

/** The fixture opened as the IDE opens a project, with plugin.xml loaded. */
fun openFixture(): Project = ProjectManager.getInstance().loadAndOpenProject(fixtureProject)

/** A parsed file of the project by its project-relative path. */
fun Project.psiFile(path: String): PsiFile = PsiManager.getInstance(this).findFile(baseDir.findFileByRelativePath(path)!!)!!

/** The string literal of a file whose contents are [contents]. */
fun PsiFile.stringLiteral(contents: String): StringLiteralExpression =
    PsiTreeUtil.findChildrenOfType(this, StringLiteralExpression::class.java).first { it.contents == contents }

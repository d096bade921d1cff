// Stand-in for the IntelliJ Platform's inspections: a tool's visitor reports problems, each with quick fixes.
package com.intellij.codeInspection

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile

abstract class LocalInspectionTool {
    abstract fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor
}

/** Collects the problems that visitors of [file] report. */
class ProblemsHolder(val file: PsiFile) {
    val project: Project get() = file.project
    val results = mutableListOf<ProblemDescriptor>()

    fun registerProblem(element: PsiElement, descriptionTemplate: String, vararg fixes: LocalQuickFix) {
        results.add(ProblemDescriptor(element, descriptionTemplate, fixes.toList()))
    }
}

class ProblemDescriptor(val psiElement: PsiElement, val descriptionTemplate: String, val fixes: List<LocalQuickFix>)

interface LocalQuickFix {
    fun getFamilyName(): String
    fun getName(): String = getFamilyName()
    fun applyFix(project: Project, descriptor: ProblemDescriptor)
}

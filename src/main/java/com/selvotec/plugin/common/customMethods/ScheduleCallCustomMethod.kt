/*
 * Recognises Laravel scheduler calls named call or command, in any letter case, made on the
 * Schedule facade, its root alias or the scheduling Schedule class. process filters through accept
 * and records each match under the inherited prefix plus the lowercased method name.
 * getScheduledCommands asks the inherited getElements for the "command" key and keeps only
 * MethodReference results.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference

class ScheduleCallCustomMethod : CustomMethod("schedule|") {
    private val schedulerMethodNames = setOf("call", "command")
    private val facadeFqns = setOf("\\Illuminate\\Support\\Facades\\Schedule", "\\Schedule")
    private val schedulerFqn = setOf("\\Illuminate\\Console\\Scheduling\\Schedule")


    fun getScheduledCommands(project: Project): List<MethodReference> {
        return getElements(project, "command")
            .mapNotNull { it as? MethodReference }
    }

    override fun process(methodReference: MethodReference, calls: MutableList<Pair<String, PsiElement>>) {
        if (!accept(methodReference)) {
            return
        }

        val methodName = methodReference.name ?: return
        // For example, Schedule::Command(...) is stored under prefix + "command", paired with the
        // call itself.
        calls.add(prefix + methodName.lowercase() to methodReference)
    }

    override fun accept(methodReference: MethodReference): Boolean {
        // A null name is never in the set, so unnamed references are rejected.
        if (methodReference.name?.lowercase() !in schedulerMethodNames) {
            return false
        }

        val classReference = methodReference.classReference
        // Calls made on a variable, such as $schedule->call(...), are rejected here because their
        // qualifier is not a ClassReference.
        if (classReference !is ClassReference) {
            return false
        }

        val fqn = classReference.fqn
        return fqn in facadeFqns || fqn in schedulerFqn
    }
}

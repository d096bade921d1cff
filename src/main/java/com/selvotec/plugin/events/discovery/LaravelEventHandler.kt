/*
 * Represents a handler of a Laravel event, either as an already known PSI element or as a listener
 * class that is looked up by fully qualified name when needed. Both subclasses are private, so
 * callers build instances only through the two factory functions. isHandledBy matches a listener
 * FQN, and findPsiElement gives the element to navigate to.
 */
package com.selvotec.plugin.events.discovery

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getAnyByFQNFiltered

sealed class LaravelEventHandler(val eventFqn: Fqn) {
    abstract fun findPsiElement(project: Project): PsiElement?
    abstract fun isHandledBy(fqn: Fqn): Boolean

    private class PsiElementEventHandler(eventFqn: Fqn, private val handlerPsiElement: PsiElement, private val listenerFqn: Fqn?) : LaravelEventHandler(eventFqn) {

        /**
         * When no listener FQN was given, this handler never matches any class.
         */
        override fun isHandledBy(fqn: Fqn): Boolean = listenerFqn != null && fqn == listenerFqn
        override fun findPsiElement(project: Project): PsiElement? = handlerPsiElement
    }

    private class ListenerFqnEventHandler(eventFqn: Fqn, private val listenerFqn: Fqn, private val methodName: String?) : LaravelEventHandler(eventFqn) {
        override fun isHandledBy(fqn: Fqn): Boolean = fqn == listenerFqn
        override fun findPsiElement(project: Project): PsiElement? {
            // Returns null when the index finds no class for the listener FQN.
            val phpClass = PhpIndex.getInstance(project).getAnyByFQNFiltered(listenerFqn.value) ?: return null
            // Falls back to the listener class when the named method is missing
            return if (methodName != null) {
                phpClass.findMethodByName(methodName) ?: phpClass
            } else {
                phpClass
            }
        }
    }

    companion object {
        fun createPsiElementHandler(eventFqn: Fqn, handlerPsiElement: PsiElement, listenerFqn: Fqn? = null): LaravelEventHandler {
            return PsiElementEventHandler(eventFqn, handlerPsiElement, listenerFqn)
        }

        fun createListenerHandler(eventFqn: Fqn, listenerFqn: Fqn, methodName: String? = null): LaravelEventHandler {
            return ListenerFqnEventHandler(eventFqn, listenerFqn, methodName)
        }
    }
}

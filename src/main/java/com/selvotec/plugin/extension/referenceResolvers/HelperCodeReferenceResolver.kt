/*
 * Narrows a set of PSI resolve candidates down to the preferred targets. filterCandidates first
 * applies Method-specific rules keyed on helper file names, then falls through to a cascade of
 * file-name and stub-path filters. filterObjects runs the same cascade over arbitrary items via a
 * PSI accessor. oneOrNull lets each cascade step succeed only with a single survivor, so ambiguity
 * moves on to the next, looser filter.
 */
package com.selvotec.plugin.extension.referenceResolvers

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.helpers.isNotInVendor
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.facades.FacadeProtectedMethods

object HelperCodeReferenceResolver {

    fun <T : PsiElement> filterCandidates(candidates: Collection<T>): Collection<T> {
        // Empty or single-element collections need no filtering and are returned unchanged.
        if (candidates.size <= 1) {
            return candidates
        }

        val fileNames = candidates.mapNotNull {
            it.containingFile?.name
        }

        // Only the first Method decides these rules; its name is compared with __construct, so a
        // constructor is kept by itself instead of being swapped for a helper-file entry.
        candidates.firstOrNull { it is Method }?.let { currentElement ->
            if (currentElement is Method) {
                if (fileNames.contains("_ide_helper_dispatches.php")) {
                    return if (currentElement.name == "__construct") {
                        listOf(currentElement)
                    } else {
                        candidates.filter {
                            it.containingFile?.name == "_ide_helper_dispatches.php"
                        }.take(1)
                    }
                }

                if (fileNames.any { it.startsWith("_ide_helper_macro") }) {
                    return if (currentElement.name == "__construct") {
                        listOf(currentElement)
                    } else {
                        candidates.filter {
                            it.containingFile?.name?.startsWith("_ide_helper_macro") == true
                        }.take(1)
                    }
                }

                if (fileNames.any { it.startsWith("_ide_helper_model") }) {
                    val settings = LaravelIdeaSettings.getInstance(currentElement.project)

                    // The first candidate outside vendor wins unless it is a Method carrying the
                    // Eloquent scope attribute; then the first _ide_helper_model candidate is used
                    // instead.
                    candidates.firstOrNull { isNotInVendor(it, settings) }?.let { candidate ->
                        if (candidate !is Method || candidate.attributes.none { it.fqn == EloquentSpecificClasses.eloquentScopeAttributeFqn }) {
                            return listOf(candidate)
                        }
                    }

                    candidates.firstOrNull {
                        it.containingFile?.name?.startsWith("_ide_helper_model") == true
                    }?.let {
                        return listOf(it)
                    }
                }

                // Runs only when exactly one candidate is not a PhpDocMethod; that one is returned
                // alone.
                candidates.filter { it !is PhpDocMethod }.oneOrNull()?.let { method ->
                    // Keep all candidates when the facade's doc method is among them
                    FacadeProtectedMethods.getFacadeClass(currentElement.name)?.let { facadeFqn ->
                        if (candidates.any {
                                it is PhpDocMethod && it.containingClass?.fqn == facadeFqn
                        }) {
                            return candidates
                        }
                    }

                    return method
                }
            }
        }

        // Each step keeps its result only if exactly one candidate survives. Example: candidates
        // from _ide_helper.php and app/Foo.php leave only Foo.php after the first filter, so it is
        // returned; two plain source files survive every step and all candidates come back.
        return (
                candidates.filter { fileDoesntContainsUnderscore(it) && fileDoesntContainsStubs(it) }.oneOrNull()
                        ?: candidates.filter { fileDoesntContainsUnderscore(it) }.oneOrNull()
                        ?: candidates.filter { fileDoesntContainsStubs(it) }.oneOrNull()
                        ?: candidates.filter { it.containingFile?.name?.startsWith("_ide_helper_macro") != true }.oneOrNull()
                        ?: candidates
                )
    }

    /**
     * Same cascade as the tail of filterCandidates, with the lambda mapping each item to its PSI
     * element and no Method-specific rules.
     */
    inline fun <T> filterObjects(candidates: Collection<T>, getPsiElement: (T) -> PsiElement): Collection<T> {
        return (
                candidates.filter { fileDoesntContainsUnderscore(getPsiElement(it)) && fileDoesntContainsStubs(getPsiElement(it)) }.oneOrNull()
                        ?: candidates.filter { fileDoesntContainsUnderscore(getPsiElement(it)) }.oneOrNull()
                        ?: candidates.filter { fileDoesntContainsStubs(getPsiElement(it)) }.oneOrNull()
                        ?: candidates.filter { getPsiElement(it).containingFile?.name?.startsWith("_ide_helper_macro") != true }.oneOrNull()
                        ?: candidates
                )
    }

    fun fileDoesntContainsUnderscore(element: PsiElement): Boolean {
        // Elements without a containing file count as failing this check.
        return !(element.containingFile?.name?.startsWith("_") ?: return false)
    }

    fun fileDoesntContainsStubs(element: PsiElement): Boolean {
        val filePath = element.containingFile?.virtualFile?.path ?: return false

        // Paths inside a jar's stubs folder are not treated as stubs.
        if ((filePath.contains("/stubs/") || filePath.contains("/stubs-") || filePath.contains(".stub.") || filePath.contains(".stubs.")) && !filePath.contains(".jar!/stubs/")) {
            return false
        }

        return true
    }


    /**
     * Returns the receiver itself when it holds exactly one element, otherwise null so an elvis
     * chain continues.
     */
    fun <T> List<T>.oneOrNull(): List<T>? {
        return if (this.size == 1) this else null
    }
}

// Stand-in for the IntelliJ Platform's reference contributors: providers registered by pattern,
// asked for the references of an element whose pattern accepts it.
package com.intellij.psi

import com.intellij.ide.plugins.PluginManager
import com.intellij.lang.Language
import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext

abstract class PsiReferenceProvider {
    abstract fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference>
}

abstract class PsiReferenceContributor {
    abstract fun registerReferenceProviders(registrar: PsiReferenceRegistrar)
}

class PsiReferenceRegistrar {
    internal val providers = mutableListOf<Pair<ElementPattern<out PsiElement>, PsiReferenceProvider>>()

    fun registerReferenceProvider(pattern: ElementPattern<out PsiElement>, provider: PsiReferenceProvider) {
        providers.add(pattern to provider)
    }
}

/** The references that the registered contributors of the element's language give it. */
object ReferenceProvidersRegistry {
    private val registrars = HashMap<String, PsiReferenceRegistrar>()

    private fun registrar(language: Language): PsiReferenceRegistrar = synchronized(registrars) {
        registrars.getOrPut(language.id) {
            PsiReferenceRegistrar().also { registrar ->
                PluginManager.extensionsOf("com.intellij.psi.referenceContributor")
                    .filter { it.attributes["language"].let { id -> id == null || id == language.id } }
                    .forEach { (it.instance as PsiReferenceContributor).registerReferenceProviders(registrar) }
            }
        }
    }

    @JvmStatic
    fun getReferencesFromProviders(element: PsiElement): Array<PsiReference> {
        val language = element.containingFile?.language ?: return PsiReference.EMPTY_ARRAY
        return registrar(language).providers.flatMap { (pattern, provider) ->
            val context = ProcessingContext()
            if (pattern.accepts(element, context)) provider.getReferencesByElement(element, context).toList() else emptyList()
        }.toTypedArray()
    }
}

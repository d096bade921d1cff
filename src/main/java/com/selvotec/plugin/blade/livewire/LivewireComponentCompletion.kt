package com.selvotec.plugin.blade.livewire

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.transformers.EmptyCompletionStringTransformer
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Livewire component names, as Livewire finds components: classes extending `\Livewire\Component`
 * under the app's `Livewire` namespace, named by path in kebab case (`Posts\ShowPost` gives
 * `posts.show-post`), and view-based (Volt) components under resources/views/livewire.
 */
class LivewireComponentCompletion : CommonStringCompletion(
    object : CompletionData {
        override val name: String = "Livewire components"

        override fun getStrings(context: CompletionContext) = components(context.settings).keys.map { CompletionString(it) }

        override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>? = components(context.settings)[s]
    },
    EmptyCompletionStringTransformer.INSTANCE,
    SimpleLookupElementFactory.INSTANCE
) {
    private companion object {
        val KEBAB = Regex("([a-z0-9])([A-Z])")

        fun components(settings: LaravelIdeaSettings): Map<String, List<PsiElement>> {
            val root = settings.appNamespaceFqn + "\\Livewire\\"
            val classes = settings.phpIndex.getAllSubclasses("\\Livewire\\Component").filter { it.fqn.startsWith(root) }
                .map { cls -> cls.fqn.removePrefix(root).split('\\').joinToString(".") { KEBAB.replace(it, "$1-$2").lowercase() } to cls }
            val psiManager = PsiManager.getInstance(settings.project)
            val views = settings.getProjectFile("resources/views/livewire")?.let { viewFiles(it, "") }.orEmpty()
                .mapNotNull { (name, file) -> psiManager.findFile(file)?.let { name to it } }
            return (classes + views).groupBy({ it.first }, { it.second })
        }

        fun viewFiles(dir: VirtualFile, prefix: String): List<Pair<String, VirtualFile>> = dir.children.flatMap {
            when {
                it.isDirectory -> viewFiles(it, "$prefix${it.name}.")
                it.name.endsWith(".blade.php") -> listOf("$prefix${it.name.removeSuffix(".blade.php")}" to it)
                else -> emptyList()
            }
        }
    }
}

package com.selvotec.plugin.config

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Config keys: every config file's name and its dotted keys, e.g. `app.name`. Navigation goes to
 * the key's array entry (a bare name to the file) in each config file of that name.
 */
class ConfigCompletion private constructor() : StringCompletion {
    companion object {
        /**
         * Java code reads it as a plain static field.
         */
        @JvmField
        val INSTANCE = ConfigCompletion()
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // A project file and the package file it overrides share keys, so each is offered once.
        val keys = linkedSetOf<String>()
        for ((name, file) in configFiles(context.settings)) {
            // The bare file name is offered too, as in `config('app')`.
            keys.add(name)
            file.getAllConfigKeyValues().keys.forEach { keys.add("$name.$it") }
        }
        set.addAllElements(keys.map { LookupElementBuilder.create(it) })
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> =
        getTargets(context.settings, target.contents)

    fun getTargets(settings: LaravelIdeaSettings, key: String): List<PsiElement> {
        // `app.name` gives name `app` and path `name`. `app` alone gives an empty path.
        val name = key.substringBefore('.')
        val path = key.substringAfter('.', "")
        return configFiles(settings).filter { it.first == name }.flatMap { (_, file) ->
            if (path.isEmpty()) return@flatMap listOf(file)
            val array = file.getConfigArray() ?: return@flatMap emptyList()
            // Every entry whose full key equals the path is a target, so each file of that name
            // adds its own entries.
            ConfigKeyCollector.INSTANCE_WITHOUT_DOT_KEYS.collectKeys("", array) { k, entry -> entry.takeIf { k == path } }.value
        }
    }

    /**
     * Paths that give no PHP file are dropped.
     */
    private fun configFiles(settings: LaravelIdeaSettings): List<Pair<String, PhpFile>> =
        settings.config.allConfigFiles.mapNotNull { info ->
            (settings.getProjectPsiFile(info.path) as? PhpFile)?.let { info.name to it }
        }
}

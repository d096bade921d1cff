/*
 * Resolves and completes a model's `$connection` value against the connection names in the
 * database config. Both methods first require the wrapper to yield Eloquent info. They then read
 * config through ConfigCompletion with the project's settings, which are fetched on each access
 * rather than kept.
 */
package com.selvotec.plugin.eloquent.referenceProviders.references

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.config.ConfigCompletion
import com.selvotec.plugin.config.getAllConfigKeyValues
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * A model's `$connection`: the entry of that name under `connections` in config/database.php. Only
 * models get it; a queued job's `$connection` names a queue connection instead.
 */
class DatabaseConnectionStringValueReference(private val target: CompletionTarget, private val model: EloquentInfoWrapper) :
    PsiReferenceBase<PsiElement>(target.element, target.defaultRange) {
    private val settings get() = LaravelIdeaSettings.getInstance(target.element.project)

    override fun resolve(): PsiElement? = model.eloquentInfo()?.let {
        // The typed name is appended to `database.connections.`, so `mysql` looks up
        // `database.connections.mysql`; the first target found is used.
        ConfigCompletion.INSTANCE.getTargets(settings, "database.connections." + target.contents).firstOrNull()
    }

    override fun getVariants(): Array<Any> {
        if (model.eloquentInfo() == null) return emptyArray()
        val files = ConfigCompletion.INSTANCE.getTargets(settings, "database").filterIsInstance<PhpFile>()
        // Flattens each database config file's keys to dotted paths and keeps the segment after
        // `connections.`. Both `connections.mysql.host` and `connections.mysql.port` give `mysql`,
        // which distinct keeps once.
        return files.flatMap { it.getAllConfigKeyValues().keys }
            .filter { it.startsWith("connections.") }.map { it.split('.')[1] }.distinct()
            .map { SimpleLookupElementFactory.INSTANCE.create(it, target) }.toTypedArray()
    }
}

/*
 * Finds subclasses of framework base classes in PhpIndex and looks up single classes by FQN.
 * getAllSubPhpClasses is the shared step: it checks for cancellation and then collects every
 * subclass the index reports. The model, controller and service-provider helpers filter or map its
 * result. The FQN lookups pass the index candidates through
 * HelperCodeReferenceResolver.filterCandidates.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.openapi.project.Project
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.referenceResolvers.HelperCodeReferenceResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.linkedListOf

fun PhpIndex.getAllEloquentModels(): List<PhpClass> {
    return getAllSubPhpClasses(EloquentSpecificClasses.eloquentModelClass).filter {
        // Keeps real classes outside the \Illuminate\ namespace, plus DatabaseNotification as the
        // one exception, and drops the \Eloquent class.
        it.isReal && (
                !it.fqn.startsWith("\\Illuminate\\")
                        || it.fqn == "\\Illuminate\\Notifications\\DatabaseNotification"
                ) && it.fqn != "\\Eloquent"
    }
}

fun PhpIndex.getAllEloquentModelFqn(): Set<Fqn> {
    // Collecting into a set removes models that share an FQN.
    return getAllEloquentModels().map { it.fqnObject }.toSet()
}

fun Project.getAllControllerClasses(): List<PhpClass> {
    val index = PhpIndex.getInstance(this)
    // The three lists are joined without removing duplicates, so a class found under more than one
    // base class appears more than once.
    return (
        index.getAllSubPhpClasses(LaravelIdeaSettings.getInstance(this).state.controllersBaseClass.getNormalizedNamespace())
            + index.getAllSubPhpClasses("\\Illuminate\\Routing\\Controller")
            + index.getAllSubPhpClasses("\\Laravel\\Lumen\\Routing\\Controller")
        ).filter { it.isReal }
}

/**
 * Being inline lets the callback return from the caller; cancellation is checked only once, inside
 * getAllSubPhpClasses.
 */
inline fun PhpIndex.processServiceProviders(callback: (PhpClass) -> Unit) {
    this.getAllSubPhpClasses(FrameworkClasses.serviceProvider).forEach(callback)
}

inline fun <T> PhpIndex.collectCollectionFromServiceProviders(callback: (PhpClass) -> Iterable<T>): List<T> {
    val result = mutableListOf<T>()
    this.getAllSubPhpClasses(FrameworkClasses.serviceProvider).forEach {
        // Checking cancellation before each provider lets a slow callback loop stop between
        // providers.
        checkProcessCancelled()
        result.addAll(callback(it))
    }
    return result
}

inline fun <T> PhpIndex.collectValueFromServiceProviders(callback: (PhpClass) -> T): List<T> {
    // Gives one value per provider, in index order.
    return this.getAllSubPhpClasses(FrameworkClasses.serviceProvider).map {
        checkProcessCancelled()
        callback(it)
    }
}

fun PhpIndex.getAllSubPhpClasses(fqn: String): List<PhpClass> {
    checkProcessCancelled()

    val res = linkedListOf<PhpClass>()
    processAllSubclasses(fqn) {
        // Returning true tells the index to keep going, so every subclass is collected.
        res.add(it)
        true
    }

    return res
}

fun PhpIndex.getAllSubPhpClasses(fqn: Fqn): List<PhpClass> {
    return getAllSubPhpClasses(fqn.value)
}

fun PhpIndex.getAnyByFQNFiltered(fqn: String): PhpClass? {
    // Only the first candidate left after filtering is returned.
    return HelperCodeReferenceResolver.filterCandidates(this.getAnyByFQN(fqn)).firstOrNull()
}

fun PhpIndex.getClassByFQNFiltered(fqn: String): PhpClass? {
    // Unlike getAnyByFQNFiltered, this asks getClassesByFQN for its candidates.
    return HelperCodeReferenceResolver.filterCandidates(this.getClassesByFQN(fqn)).firstOrNull()
}

fun PhpIndex.getClassByFQNFiltered(fqn: Fqn): PhpClass? {
    return getClassByFQNFiltered(fqn.value)
}

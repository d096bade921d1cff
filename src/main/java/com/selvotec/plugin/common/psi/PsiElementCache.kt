/*
 * Caches values of type T under one IntelliJ key, either on a PSI element or on the project,
 * through CachedValuesManager, which reruns the given provider when the cached value goes stale.
 * The service-provider lookup walks every subclass of the framework's service provider class found
 * in the PHP index. It caches one value per class under this same key and stops at the first class
 * whose value yields a non-null result.
 */
package com.selvotec.plugin.common.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses

class PsiElementCache<T>(keyName: String) {
    /**
     * Each instance makes its own key, so several caches can store values on the same element
     * without sharing entries.
     */
    private val key =  Key<CachedValue<T>>(keyName)

    fun getCachedValue(element: PsiElement, calculate: CachedValueProvider<T>): T {
        return CachedValuesManager.getCachedValue(element, key, calculate)
    }

    fun getCachedValue(project: Project, calculate: CachedValueProvider<T>): T {
        // The value is stored on the project object itself, and the false argument turns off value
        // tracking.
        return CachedValuesManager.getManager(project).getCachedValue(project, key, calculate, false)
    }

    fun <E> processServiceProviders(project: Project, cacheProvider: (PhpClass) -> CachedValueProvider<T>, value: (T, PhpClass) -> E?): E? {
        return processServiceProviders(PhpIndex.getInstance(project), cacheProvider, value)
    }

    // Returns the first non-null value computed over the cached data of all service providers
    fun <E> processServiceProviders(phpIndex: PhpIndex, cacheProvider: (PhpClass) -> CachedValueProvider<T>, value: (T, PhpClass) -> E?): E? {
        // The return inside let leaves the whole method, so classes after the first match are
        // never computed or cached.
        phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider).forEach { phpClass ->
            value(getCachedValue(phpClass, cacheProvider(phpClass)), phpClass)?.let { return it }
        }
        return null
    }
}

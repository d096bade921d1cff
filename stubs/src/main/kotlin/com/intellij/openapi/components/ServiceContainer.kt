// Stand-in for the IntelliJ Platform's service container: each service is created once, on first
// use, from a @Service class or a <applicationService>/<projectService> entry of plugin.xml.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.project.Project
import com.intellij.util.messages.MessageBus
import java.util.concurrent.ConcurrentHashMap

open class ServiceContainer : ComponentManager {
    /** The project whose services these are; null for the application's. */
    protected open val project: Project? get() = null
    private val services = ConcurrentHashMap<Class<*>, Any>()
    private val listeners = ConcurrentHashMap<String, Any>()
    /** A project's declared listeners are created on their topic's first message, once. */
    override val messageBus = MessageBus { type ->
        if (project == null) emptyList() else PluginManager.projectListenerClassNames(type).map { listeners.getOrPut(it) { create(Class.forName(it)) } }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getService(serviceClass: Class<T>): T {
        services[serviceClass]?.let { return it as T }
        synchronized(services) {
            services[serviceClass]?.let { return it as T }
            val implementation = PluginManager.serviceImplementation(serviceClass, project != null) ?: serviceClass
            val instance = create(implementation)
            services[serviceClass] = instance
            return instance as T
        }
    }

    /** A new instance of [implementation]: with the project where it takes one, else with no argument. */
    internal fun create(implementation: Class<*>): Any {
        val constructors = implementation.declaredConstructors.onEach { it.isAccessible = true }
        constructors.firstOrNull { it.parameterTypes.singleOrNull() == Project::class.java && project != null }
            ?.let { return it.newInstance(project) }
        // A class with neither constructor, such as one taking a CoroutineScope, makes first
        // throw; the platform supplies that scope.
        return constructors.first { it.parameterCount == 0 }.newInstance()
    }
}

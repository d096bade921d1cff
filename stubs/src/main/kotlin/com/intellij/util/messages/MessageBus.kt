// Stand-in for the IntelliJ Platform's message bus: publishers deliver to every subscriber, and to
// the listeners plugin.xml declares, at once.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(displayName: String, val listenerClass: Class<L>) {
    companion object {
        @JvmStatic
        fun <L : Any> create(displayName: String, listenerClass: Class<L>) = Topic(displayName, listenerClass)
    }
}

/** [declaredListeners] gives the listeners plugin.xml declares for a topic's listener class. */
class MessageBus(private val declaredListeners: (Class<*>) -> List<Any> = { emptyList() }) {
    private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

    fun connect(): MessageBusConnection = MessageBusConnection(this)
    /** A connection that ends when [parent] is disposed. */
    fun connect(parent: Disposable): MessageBusConnection =
        MessageBusConnection(this).also { com.intellij.openapi.util.Disposer.register(parent, it) }

    @Suppress("UNCHECKED_CAST")
    fun <L : Any> syncPublisher(topic: Topic<L>): L = Proxy.newProxyInstance(
        topic.listenerClass.classLoader, arrayOf(topic.listenerClass)
    ) { _, method, args ->
        if (method.declaringClass == Any::class.java) return@newProxyInstance null
        for (handler in subscribers.filter { it.first == topic }.map { it.second } + declaredListeners(topic.listenerClass)) {
            method.invoke(handler, *(args ?: emptyArray()))
        }
        null
    } as L

    internal fun add(topic: Topic<*>, handler: Any) = subscribers.add(topic to handler)
    internal fun remove(handler: Any) = subscribers.removeIf { it.second === handler }
}

class MessageBusConnection(private val bus: MessageBus) : Disposable {
    private val handlers = mutableListOf<Any>()

    fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
        handlers.add(handler)
        bus.add(topic, handler)
    }

    override fun dispose() = handlers.forEach { bus.remove(it) }
}

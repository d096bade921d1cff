// Stand-in for the IntelliJ Platform's component manager: services and the message bus.
package com.intellij.openapi.components

import com.intellij.util.messages.MessageBus

interface ComponentManager {
    fun <T> getService(serviceClass: Class<T>): T
    val messageBus: MessageBus
}

// Stand-in for the IntelliJ Platform's notifications: groups come from plugin.xml's
// <notificationGroup>; a notification is published on the message bus (Notifications.TOPIC) and
// printed to the launcher's output.
package com.intellij.notification

import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

enum class NotificationType { INFORMATION, WARNING, ERROR }

fun interface Notifications {
    fun notify(notification: Notification)

    companion object {
        @JvmField
        val TOPIC = Topic("Notifications", Notifications::class.java)
    }
}

class Notification(val title: String, val content: String, val type: NotificationType) {
    val actions = mutableListOf<AnAction>()

    fun addAction(action: AnAction): Notification = apply { actions.add(action) }

    /** Shown in the project's frame, or the application's when there is no project. */
    fun notify(project: Project?) {
        val actionTexts = actions.joinToString("") { " [${it.templateText}]" }
        println("notification ${type.name}: $title: $content$actionTexts")
        (project?.messageBus ?: ApplicationManager.getApplication().messageBus).syncPublisher(Notifications.TOPIC).notify(this)
    }
}

class NotificationGroup {
    /**
     * Unlike the platform, whose notifications carry their group's id, this stub's group keeps no
     * id, so the notification it creates has none.
     */
    fun createNotification(title: String, content: String, type: NotificationType) = Notification(title, content, type)
}

class NotificationGroupManager {
    companion object {
        private val instance = NotificationGroupManager()

        @JvmStatic
        fun getInstance(): NotificationGroupManager = instance
    }

    fun getNotificationGroup(groupId: String): NotificationGroup {
        check(PluginManager.extensionsOf("com.intellij.notificationGroup").any { it.attributes["id"] == groupId }) {
            "no <notificationGroup id=\"$groupId\"> in plugin.xml"
        }
        return NotificationGroup()
    }
}

/** A button of a notification. */
abstract class NotificationAction(text: String) : AnAction(text) {
    companion object {
        @JvmStatic
        fun createSimple(text: String, action: Runnable): NotificationAction = object : NotificationAction(text) {
            override fun actionPerformed(event: AnActionEvent) = action.run()
        }
    }
}

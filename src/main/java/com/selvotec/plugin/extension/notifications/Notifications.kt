package com.selvotec.plugin.extension.notifications

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project

/** The plug-in's balloon group, declared as `<notificationGroup>` in plugin.xml. */
private const val NOTIFICATION_GROUP = "Laravel Idea"

/**
 * A button of a balloon. Plain text and a lambda, so callers need not subclass the platform's
 * action class, whose simple name this shares.
 */
class NotificationAction(val text: String, val action: () -> Unit)

fun showNotificationError(
    project: Project?,
    title: String,
    content: String,
    actions: List<NotificationAction> = emptyList(),
) {
    val notification = NotificationGroupManager.getInstance()
        .getNotificationGroup(NOTIFICATION_GROUP)
        .createNotification(title, content, NotificationType.ERROR)
    actions.forEach { action ->
        notification.addAction(com.intellij.notification.NotificationAction.createSimple(action.text) { action.action() })
    }
    notification.notify(project)
}

package com.selvotec.plugin.extension.notifications

import com.intellij.ide.util.PropertiesComponent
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

/**
 * An error balloon. [project] may be null.
 */
fun showNotificationError(
    project: Project?,
    title: String,
    content: String,
    actions: List<NotificationAction> = emptyList(),
) = showNotification(project, title, content, actions, NotificationType.ERROR)

/**
 * A warning balloon with optional buttons.
 */
fun showNotificationWarning(project: Project?, title: String, content: String, actions: List<NotificationAction> = emptyList()) =
    showNotification(project, title, content, actions, NotificationType.WARNING)

/** Receiver form of [showNotificationWarning]; its own JVM name, as both take the same parameters. */
@JvmName("showProjectNotificationWarning")
fun Project.showNotificationWarning(title: String, content: String, actions: List<NotificationAction> = emptyList()) =
    showNotificationWarning(this, title, content, actions)

/**
 * An information balloon.
 */
fun showNotificationInfo(project: Project?, title: String, content: String, actions: List<NotificationAction> = emptyList()) =
    showNotification(project, title, content, actions, NotificationType.INFORMATION)

/**
 * The group is found by name, so NOTIFICATION_GROUP must match the id declared in plugin.xml.
 */
private fun showNotification(project: Project?, title: String, content: String, actions: List<NotificationAction>, type: NotificationType) {
    val notification = NotificationGroupManager.getInstance()
        .getNotificationGroup(NOTIFICATION_GROUP)
        .createNotification(title, content, type)
    /**
     * Each button runs only its own lambda. The platform's action class is spelled out because
     * this file's class has the same simple name.
     */
    actions.forEach { action ->
        notification.addAction(com.intellij.notification.NotificationAction.createSimple(action.text) { action.action() })
    }
    /**
     * Nothing is shown until notify.
     */
    notification.notify(project)
}

/**
 * An information balloon with a "Don't show again" button; once pressed, balloons of [id] are no
 * longer shown in the project.
 */
fun Project.showNotificationWithDontShowAnymore(id: String, title: String, content: String) {
    // Stored per project, so hiding a balloon in one project leaves it shown in others.
    val properties = PropertiesComponent.getInstance(this)
    // [id] keeps each balloon's switch apart; two balloons sharing an id share the switch.
    val key = "laravel_idea.notifications.hidden.$id"
    // Checked before the balloon is built, so a hidden one costs nothing.
    if (properties.getBoolean(key)) return
    showNotificationInfo(this, title, content, listOf(NotificationAction("Don't show again") { properties.setValue(key, true) }))
}

/*
 * Shows the detail side of the log viewer as a card layout that switches between an empty hint, a
 * loading indicator and a scrollable column of event cards. changeSelectedIssue records the
 * current issue and either shows the empty card or starts a load. The load fetches the latest
 * matching event through runWithProgressThenUi. When the issue has more than one matching event,
 * it also adds a button that later replaces the column with every matching event. Both callbacks
 * compare currentIssue with the issue they were started for, so a result that arrives after the
 * selection changed is dropped.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.common.PluginUtil
import com.selvotec.plugin.common.threading.runWithProgressThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Dimension
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants
import javax.swing.SwingConstants
import javax.swing.SwingUtilities

class LogDetailPanel(
    private val settings: LaravelIdeaSettings,
) {
    /**
     * Switches among the three cards registered in init under the companion constants; each show
     * call must pass detailContent, the container that owns the cards.
     */
    private val detailCardLayout = CardLayout()
    private val detailContent: JPanel = JPanel(detailCardLayout)
    /**
     * Lazy, so the plugin check runs once, on first use, and the same answer is passed to every
     * EventCard.
     */
    private val isAiPluginInstalled: Boolean by lazy { PluginUtil.isAiPluginInstalled() }
    /**
     * Vertical column of event cards, used as the scroll pane's view; it is emptied and refilled
     * on every load.
     */
    private val eventsContainer: JPanel
    private val detailScrollPane: JBScrollPane
    /**
     * Last issue passed to changeSelectedIssue; load callbacks compare against it with != to
     * discard results for an issue that is no longer selected.
     */
    private var currentIssue: LogIssue? = null

    init {
        // Width floor of 400 scaled pixels; a height of 0 leaves the vertical size unconstrained.
        detailContent.minimumSize = Dimension(JBUI.scale(400), 0)
        eventsContainer = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            autoscrolls = false
        }

        detailScrollPane = JBScrollPane(eventsContainer).apply {
            autoscrolls = false
            border = JBUI.Borders.empty()
            // Only vertical scrolling is offered.
            horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        }


        detailContent.add(createEmptyDetailPanel(), CARD_DETAIL_EMPTY)
        detailContent.add(LoadingPanel("detail-loading"), CARD_DETAIL_LOADING)
        detailContent.add(detailScrollPane, CARD_DETAIL_LIST)
        // Starts on the empty hint, as no issue is selected yet.
        changeSelectedIssue(null)
    }

    val component: JPanel
        get() = detailContent

    fun changeSelectedIssue(issue: LogIssue?) {
        currentIssue = issue
        if (issue == null) {
            showDetailEmpty()
        } else {
            showGroupDetail(issue)
        }
    }

    private fun createEmptyDetailPanel(): JPanel {
        return JPanel(BorderLayout()).apply {
            add(JLabel("Select an issue from the list").apply {
                foreground = LogViewerTheme.muteTextColor
                horizontalAlignment = SwingConstants.CENTER
            }, BorderLayout.CENTER)
        }
    }

    private fun showDetailEmpty() {
        detailCardLayout.show(detailContent, CARD_DETAIL_EMPTY)
    }

    private fun showDetailLoading() {
        detailCardLayout.show(detailContent, CARD_DETAIL_LOADING)
    }

    private fun showDetailEvents() {
        detailCardLayout.show(detailContent, CARD_DETAIL_LIST)
    }

    private fun clearDetailPanel() {
        eventsContainer.removeAll()
    }

    private fun showGroupDetail(group: LogIssue) {
        clearDetailPanel()
        // The loading card stays visible until the callback switches to the list card.
        showDetailLoading()
        val eventMatcher = getEventMatcher()
        runWithProgressThenUi(
            project = settings.project,
            title = "Loading issue events",
            backgroundAction = { group.getLatestEvent(eventMatcher) },
            uiAction = { latestEvent ->
                // Another issue was selected while loading
                if (currentIssue != group) return@runWithProgressThenUi
                // An earlier load of the same issue may have added its cards already.
                clearDetailPanel()

                if (latestEvent != null) {
                    // Skipped when no event matches, leaving the column without a card.
                    eventsContainer.add(EventCard(latestEvent, settings, isAiPluginInstalled).component)
                }

                if (group.getCount(eventMatcher) > 1) {
                    // Added only when more than one event matches: with a count of 1, the latest
                    // event already covers the whole issue.
                    eventsContainer.add(createLoadAllEventsButton(group, eventMatcher))
                    // Glue takes up leftover height so the cards and button stay at the top.
                    eventsContainer.add(Box.createVerticalGlue())
                }

                eventsContainer.revalidate()
                eventsContainer.repaint()
                showDetailEvents()
                SwingUtilities.invokeLater {
                    // Deferred with invokeLater so the reset runs after the pending layout from
                    // revalidate, not before it.
                    detailScrollPane.verticalScrollBar.value = 0
                }
            },
        )
    }

    /**
     * Builds a button whose click loads every matching event and replaces the column, including
     * the button itself, with one card per event.
     */
    private fun createLoadAllEventsButton(group: LogIssue, eventMatcher: IssueEventsMatcher): JButton {
        return JButton("Show similar events").apply {
            addActionListener {
                runWithProgressThenUi(
                    project = settings.project,
                    title = "Loading issue events",
                    backgroundAction = { group.getEvents(eventMatcher) },
                    uiAction = { events: List<LogIssueEvent> ->
                        if (currentIssue != group) return@runWithProgressThenUi
                        eventsContainer.remove(this)
                        eventsContainer.removeAll()
                        for (event in events) {
                            // One card per event, in the order getEvents returns them.
                            eventsContainer.add(EventCard(event, settings, isAiPluginInstalled).component)
                        }
                        eventsContainer.revalidate()
                        eventsContainer.repaint()
                        SwingUtilities.invokeLater {
                            detailScrollPane.verticalScrollBar.value = 0
                        }
                    },
                )
            }
        }
    }

    private fun getEventMatcher(): IssueEventsMatcher {
        // Always ALL here, so the count, the latest event and the full list all consider every
        // event of the issue.
        return IssueEventsMatcher.ALL
    }

    companion object {
        /**
         * Card keys for detailContent; they only need to be distinct.
         */
        private const val CARD_DETAIL_EMPTY = "DETAIL_EMPTY"
        private const val CARD_DETAIL_LOADING = "DETAIL_LOADING"
        private const val CARD_DETAIL_LIST = "DETAIL_LIST"
    }
}

/*
 * Builds the issue browser of a log viewer: a provider picker, a search field with a refresh
 * button, and a list that switches between loading, issues and not-configured views, set beside a
 * detail panel in a splitter. Picking a provider, a provider configuration change, or a refresh
 * all lead to loadListFromProvider. That method hands the issue fetch and the follow-up list
 * update to runWithProgressThenUi, then stores the result in loadedIssues. Typing in the search
 * field only refilters the stored issues into listModel without fetching again. Selecting a row
 * pushes that issue into the detail panel, and loading or unconfigured states clear it.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionHolder
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.JBSplitter
import com.intellij.ui.SearchTextField
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.common.threading.runWithProgressThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.LogIssuesMatcher
import com.selvotec.plugin.toolwindow.logViewer.providers.files.LogFileDirectoryProvider
import com.selvotec.plugin.toolwindow.logViewer.providers.sentry.SentryLogEventsProvider
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings
import com.lorlalin.plugin_pack.date.asTimeAgo
import com.lorlalin.plugin_pack.ui.ClickableLabel
import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer
import javax.swing.ListSelectionModel
import javax.swing.SwingConstants
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class LogViewerProviderPanel(private val settings: LaravelIdeaSettings) {
    companion object {
        /**
         * Card keys for cardLayout; each must match a key given to listContainer.add in init, or
         * cardLayout.show does nothing visible.
         */
        private const val CARD_LOADING = "LOADING"
        private const val CARD_LIST = "LIST"
        private const val CARD_UNCONFIGURED = "UNCONFIGURED"
    }

    /**
     * This order fixes the combo box order and makes the first entry the last-resort default for
     * currentProvider.
     */
    private val providers: List<LogEventsProvider> = listOf(
        LogFileDirectoryProvider(settings),
        SentryLogEventsProvider(settings)
    )
    /**
     * Per-project settings where the selected provider's name is saved, so the initializer below
     * can restore it.
     */
    private val logViewerSettings = LogViewerSettings.getInstance(settings.project)

    // Last selected provider, otherwise the first configured one, otherwise the first one
    internal var currentProvider = providers
        .firstOrNull { it.name == logViewerSettings.state.general.selectedProvider }
        ?: providers.firstOrNull { it.isConfigured }
        ?: providers.first()
    /**
     * Full result of the last fetch; listModel shows only the subset passing the search filter, so
     * changing the search never needs a new fetch.
     */
    private val loadedIssues = mutableListOf<LogIssue>()
    private val listModel = DefaultListModel<LogIssue>()
    /**
     * Updated from the search field on every document change and read live by the matcher from
     * getGroupMatcher, so it must be set before fillModelFiltered runs.
     */
    private var searchText: String = ""

    private val searchField = SearchTextField(false)
    private val cardLayout = CardLayout()
    private val listContainer = JPanel(cardLayout)
    private val detailPanel = LogDetailPanel(settings)
    /**
     * The renderer leaves the label blank for a null value. The initial selectedItem is set here,
     * before init attaches the action listener, so it does not trigger a reload.
     */
    private val providerComboBox = ComboBox(providers.toTypedArray()).apply {
        renderer = SimpleListCellRenderer.create { label, value, _ ->
            if (value != null) {
                label.text = value.name
                label.icon = value.icon
            }
        }
        selectedItem = currentProvider
    }
    /**
     * Its text is set only by showUnconfigured, so it always names the provider that was current
     * when that card was shown.
     */
    private val configureLink = ClickableLabel("")
    /**
     * Intermediate events while the selection is still changing are skipped. A null selection
     * returns early, so clearing the model during a search refill leaves the detail panel on the
     * last shown issue.
     */
    private val exceptionsList = createIssuesList().apply {
        addListSelectionListener { event ->
            if (event.valueIsAdjusting) {
                return@addListSelectionListener
            }

            val group = this.selectedValue ?: return@addListSelectionListener
            showGroupDetail(group)
        }
    }

    init {
        // The lambda reads currentProvider at click time, so the link configures whichever
        // provider is current then, not the one current at construction.
        configureLink.onClick { currentProvider.configure() }

        listContainer.add(LoadingPanel("list-loading"), CARD_LOADING)
        listContainer.add(JBScrollPane(exceptionsList).apply { border = JBUI.Borders.empty() }, CARD_LIST)
        listContainer.add(createUnconfiguredPanel(), CARD_UNCONFIGURED)

        // The combo box can fire even when the same item is picked again; the inequality check
        // skips a needless reload. The name is saved before loading so the choice is kept even if
        // the fetch fails.
        providerComboBox.addActionListener {
            val selected = providerComboBox.selectedItem as? LogEventsProvider ?: return@addActionListener
            if (selected != currentProvider) {
                currentProvider = selected
                logViewerSettings.state.general.selectedProvider = selected.name
                loadListFromProvider()
            }
        }

        // A listener goes on every provider but acts only for the current one: if it is now
        // configured the list is fetched again, otherwise the not-configured card and link appear.
        providers.forEach { provider ->
            provider.onConfigurationChanged(object : LogEventsProvider.ProviderConfigurationChanged {
                override fun onProviderConfigChanged(provider: LogEventsProvider) {
                    if (provider == currentProvider) {
                        if (provider.isConfigured) {
                            reload()
                        } else {
                            showUnconfigured()
                        }
                    }
                }
            })
        }

        // Runs during construction, so the list is already loading or showing the not-configured
        // card before getComponent is first called.
        loadListFromProvider()
    }

    /**
     * Builds the header row with the provider combo box and a gear button. The gear's popup is
     * assembled on each click, so its Configure entry always names and uses the provider current
     * at that moment.
     */
    private fun createProviderHeader(): JPanel {
        val actionGroup = DefaultActionGroup().apply {
            val configureAction = object : AnAction(
                "Configure",
                "Configure selected provider",
                AllIcons.General.GearPlain
            ) {
                override fun actionPerformed(event: AnActionEvent) {
                    val group = DefaultActionGroup().apply {
                        add(
                            ConfigureProviderAction(
                                this@LogViewerProviderPanel,
                                "Configure ${currentProvider.name}",
                                currentProvider.tooltip,
                                currentProvider.icon
                            )
                        )
                        addSeparator()
                        add(
                            SettingsProviderAction(
                                settings.project,
                                AllIcons.General.Settings
                            )
                        )
                    }

                    // Arguments in order: no title, no numbering, disabled actions shown,
                    // mnemonics not used, no dispose callback, no row limit (-1), no preselected
                    // entry.
                    val popup = JBPopupFactory.getInstance().createActionGroupPopup(
                        null,
                        group,
                        event.dataContext,
                        false,
                        true,
                        false,
                        null,
                        -1,
                        null
                    )
                    // A mouse click on a toolbar button anchors the popup just below that button.
                    // Other triggers, such as the keyboard, give null and centre it on the focused
                    // component.
                    val point = getPreferredPopupPoint(event)
                    if (point != null) {
                        popup.show(point)
                    } else {
                        popup.showInFocusCenter()
                    }
                }

                override fun getActionUpdateThread(): ActionUpdateThread {
                    // Declares that the action's update step may run on a background thread.
                    return ActionUpdateThread.BGT
                }
            }
            add(configureAction)
        }

        val toolbar = ActionManager.getInstance()
            .createActionToolbar("toolbar", actionGroup, true)

        val actionsPanel = JPanel(FlowLayout(FlowLayout.RIGHT, 2, 0)).apply {
            add(toolbar.component)
        }

        return JPanel(BorderLayout()).apply {
            border = JBUI.Borders.merge(
                JBUI.Borders.empty(4, 6),
                JBUI.Borders.customLine(LogViewerTheme.borderLineColor, 0, 0, 1, 0),
                true
            )
            // Makes the header panel the toolbar's target, so the gear action's data context comes
            // from this panel.
            toolbar.targetComponent = this
            add(providerComboBox, BorderLayout.CENTER)
            add(actionsPanel, BorderLayout.EAST)
        }
    }

    /**
     * The left panel prefers 300 scaled pixels of width and may shrink to 200. A height of 0
     * leaves the height to the splitter layout.
     */
    fun getComponent(): JBSplitter {
        return createSplitter(createLeftPanel().apply {
            this.preferredSize = Dimension(JBUI.scale(300), 0)
            this.minimumSize = Dimension(JBUI.scale(200), 0)
        }, detailPanel.component)
    }

    private fun createLeftPanel(): JPanel {
        return JPanel(BorderLayout()).apply {
            border = JBUI.Borders.customLineRight(LogViewerTheme.borderLineColor)
            add(JPanel(BorderLayout()).apply {
                add(createProviderHeader(), BorderLayout.NORTH)
                add(createFilterToolbar(), BorderLayout.CENTER)
            }, BorderLayout.NORTH)
            add(listContainer, BorderLayout.CENTER)
        }
    }

    private fun showLoading() {
        cardLayout.show(listContainer, CARD_LOADING)
    }

    private fun showList() {
        cardLayout.show(listContainer, CARD_LIST)
    }

    /**
     * Besides showing the not-configured card, this clears the detail panel, so no issue from the
     * previous provider stays visible.
     */
    internal fun showUnconfigured() {
        configureLink.text = "Configure ${currentProvider.name}"
        cardLayout.show(listContainer, CARD_UNCONFIGURED)
        showDetailEmpty()
    }

    private fun createUnconfiguredPanel(): JPanel {
        val panel = JPanel(BorderLayout())
        // The glue above and below centres the title and link vertically. An alignmentX of 0.5
        // centres each one horizontally inside the BoxLayout.
        val center = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            val title = JLabel("Provider not configured").apply { alignmentX = 0.5f }
            configureLink.alignmentX = 0.5f
            add(Box.createVerticalGlue())
            add(title)
            add(Box.createVerticalStrut(JBUI.scale(6)))
            add(configureLink)
            add(Box.createVerticalGlue())
        }

        panel.add(center, BorderLayout.CENTER)
        return panel
    }

    private fun showDetailEmpty() {
        detailPanel.changeSelectedIssue(null)
    }

    private fun createFilterToolbar(): JPanel {
        return JPanel(BorderLayout()).apply {
            border = JBUI.Borders.merge(
                JBUI.Borders.empty(4, 6),
                JBUI.Borders.customLine(LogViewerTheme.borderLineColor, 0, 0, 1, 0),
                true
            )

            val refreshAction = object : AnAction("Refresh", "Refresh exceptions", AllIcons.Actions.Refresh) {
                override fun actionPerformed(event: AnActionEvent) {
                    reload()
                }

                override fun getActionUpdateThread(): ActionUpdateThread {
                    return ActionUpdateThread.BGT
                }
            }

            val toolbar = ActionManager.getInstance()
                .createActionToolbar("toolbar", DefaultActionGroup().apply { add(refreshAction) }, true)
            toolbar.targetComponent = this
            val actionsPanel = JPanel(FlowLayout(FlowLayout.RIGHT, 2, 0)).apply {
                add(toolbar.component)
            }
            // Insert, remove and attribute changes all rerun the filter, so every keystroke or
            // paste refilters loadedIssues at once on the UI thread.
            searchField.addDocumentListener(object : DocumentListener {
                override fun insertUpdate(e: DocumentEvent) = applySearch()
                override fun removeUpdate(e: DocumentEvent) = applySearch()
                override fun changedUpdate(e: DocumentEvent) = applySearch()

                private fun applySearch() {
                    searchText = searchField.text
                    listModel.clear()
                    fillModelFiltered(getGroupMatcher())
                }
            })

            add(searchField, BorderLayout.CENTER)
            add(actionsPanel, BorderLayout.EAST)
        }
    }

    private fun createIssuesList(): JBList<LogIssue> {
        return JBList(listModel).apply {
            selectionMode = ListSelectionModel.SINGLE_SELECTION
            border = JBUI.Borders.empty(0, 8)
            // Shown whenever the model is empty, whether the filter removed every issue or the
            // provider returned none.
            emptyText.text = "No issues matched your search"
            // The renderer is built once with the matcher from getEventMatcher, which governs the
            // counts shown in every row.
            cellRenderer = IssuesListCellRenderer(getEventMatcher())
        }
    }

    /**
     * Clears the detail panel and shows the loading card first, so stale results never stay
     * visible during a fetch. The UI callback replaces loadedIssues completely and applies the
     * current searchText, so a search typed during loading still takes effect.
     */
    private fun loadListFromProvider() {
        showDetailEmpty()
        showLoading()

        if (currentProvider.isConfigured) {
            runWithProgressThenUi(settings.project, "Loading issues", { currentProvider.getIssues() }, { issues ->
                loadedIssues.clear()
                loadedIssues.addAll(issues)
                fillModelFiltered(getGroupMatcher())
                showList()
            })
        } else {
            showUnconfigured()
        }
    }

    /**
     * Clears the model and refills it in loadedIssues order. Example: loaded issues
     * "QueryException" and "TypeError" with search "query" leave only "QueryException".
     */
    private fun fillModelFiltered(matcher: LogIssuesMatcher) {
        listModel.clear()
        listModel.addAll(loadedIssues.filter { matcher.matches(it) })
    }

    private fun showGroupDetail(group: LogIssue) {
        detailPanel.changeSelectedIssue(group)
    }

    /**
     * Does nothing for an unconfigured provider, unlike reload, which would switch to the
     * not-configured card.
     */
    fun refresh() {
        if (currentProvider.isConfigured) {
            reload()
        }
    }

    /**
     * Swing reuses this one instance for every row, so each call must reset every label, including
     * in the null branch, or values from the previous row would show through.
     */
    private class IssuesListCellRenderer(private val eventMatcher: IssueEventsMatcher) :
        RoundedSelectionPanel(BorderLayout(), JBUI.insetsBottom(4)), ListCellRenderer<LogIssue> {

        private val iconLabel = JLabel()
        private val nameLabel = JLabel()
        private val countLabel = JLabel()
        private val detailLabel = JLabel()

        init {
            border = LogViewerTheme.IssueList.borders
            isOpaque = false

            val iconPanel = JPanel(BorderLayout()).apply {
                isOpaque = false
                border = JBUI.Borders.emptyRight(8)
                add(iconLabel, BorderLayout.NORTH)
            }
            add(iconPanel, BorderLayout.WEST)

            val centerPanel = JPanel(BorderLayout()).apply { isOpaque = false }

            val topRow = JPanel(BorderLayout()).apply {
                isOpaque = false
                nameLabel.font = LogViewerTheme.IssueList.rowMainFont
                add(nameLabel, BorderLayout.CENTER)
                countLabel.font = LogViewerTheme.IssueList.rowCountFont
                countLabel.foreground = LogViewerTheme.muteTextColor
                countLabel.border = JBUI.Borders.emptyLeft(8)
                add(countLabel, BorderLayout.EAST)
            }
            centerPanel.add(topRow, BorderLayout.NORTH)

            detailLabel.font = LogViewerTheme.IssueList.detailFont
            detailLabel.foreground = LogViewerTheme.muteTextColor
            detailLabel.border = JBUI.Borders.emptyTop(2)
            detailLabel.horizontalAlignment = SwingConstants.LEFT
            centerPanel.add(detailLabel, BorderLayout.CENTER)

            add(centerPanel, BorderLayout.CENTER)
        }

        override fun getListCellRendererComponent(
            list: JList<out LogIssue>,
            issue: LogIssue?,
            index: Int,
            isSelected: Boolean,
            cellHasFocus: Boolean
        ): Component {
            // Stores the selection state on the base panel. Only the name label changes colour;
            // the count and detail labels stay muted.
            this.isSelected = isSelected

            if (isSelected) {
                nameLabel.foreground = list.selectionForeground
            } else {
                nameLabel.foreground = list.foreground
            }

            isOpaque = false
            if (issue != null) {
                iconLabel.icon = issue.icon ?: AllIcons.General.Error
                nameLabel.text = issue.name
                val count = issue.getCount(eventMatcher)
                // A count of 1 or less shows nothing, so only repeats stand out: 1 gives "", 5
                // gives "5".
                countLabel.text = if (count > 1) count.toString() else ""
                detailLabel.text = detailText(issue)
            } else {
                iconLabel.icon = null
                nameLabel.text = ""
                countLabel.text = ""
                detailLabel.text = ""
            }

            return this
        }

        /**
         * Without lastSeen the text is empty, and with only lastSeen it is "Occurred ...". When
         * firstSeen equals lastSeen the issue happened once. Otherwise both times are shown.
         */
        private fun detailText(issue: LogIssue): String {
            val last = issue.lastSeen() ?: return ""
            val first = issue.firstSeen() ?: return "Occurred ${last.asTimeAgo()}"
            return if (first == last) {
                "Occurred once ${last.asTimeAgo()}"
            } else {
                "Started ${first.asTimeAgo()}, last occurred ${last.asTimeAgo()}"
            }
        }
    }

    /**
     * Only a mouse event from a toolbar button (an AnActionHolder) gives a point: 3 scaled pixels
     * right of the button's left edge and 3 below its bottom, relative to the button's parent.
     */
    private fun getPreferredPopupPoint(event: AnActionEvent): RelativePoint? {
        val inputEvent = event.inputEvent
        if (inputEvent is MouseEvent) {
            val component = inputEvent.component
            if (component is AnActionHolder) {
                return RelativePoint(
                    component.parent,
                    Point(
                        component.x + JBUI.scale(3),
                        component.y + component.height + JBUI.scale(3)
                    )
                )
            }
        }

        return null
    }

    private fun getEventMatcher(): IssueEventsMatcher {
        // Always returns ALL, so row counts are never narrowed by this panel.
        return IssueEventsMatcher.ALL
    }

    /**
     * Returns a new matcher per call, but it reads searchText when matching. A blank search,
     * including spaces only, keeps every issue. Otherwise the match is a case-insensitive
     * substring of the name, so "type" matches "TypeError".
     */
    private fun getGroupMatcher(): LogIssuesMatcher {
        return object : LogIssuesMatcher {
            override fun matches(group: LogIssue): Boolean {
                return searchText.isBlank() || group.name.contains(searchText, ignoreCase = true)
            }
        }
    }

    private fun createSplitter(leftPanel: JComponent, rightPanel: JComponent): JBSplitter {
        // A false orientation puts the panels side by side. 0.3 is the initial left share, and the
        // proportion key saves the user's dragged position.
        return JBSplitter(false, 0.3f).apply {
            this.firstComponent = leftPanel
            this.secondComponent = rightPanel
            this.setAndLoadSplitterProportionKey("log-viewer-splitter")
        }
    }

    /**
     * Called by the refresh button, refresh() and the configuration listener. It does not check
     * configuration itself, because loadListFromProvider switches to the not-configured card when
     * needed.
     */
    internal fun reload() {
        showLoading()
        loadListFromProvider()
    }
}

/*
 * Offers to update Blade component tags in templates when a component's PHP class or Blade view
 * file is renamed or moved. A listener is created only when the element maps to at least one tag
 * name and the stored preference is not false. It captures the old names before the refactoring,
 * recomputes them afterwards and pairs old and new by position. Changed pairs are confirmed with
 * the user, usages are gathered with BladeViewTagSearcher, and the tags are renamed in one write
 * command, followed by a notification with the count.
 */
package com.selvotec.plugin.blade.refactoring

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.intellij.refactoring.listeners.RefactoringElementListenerProvider
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.BladeViewTagSearcher
import com.selvotec.plugin.common.threading.runInModalAndThenUi
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.notifications.showNotificationWithDontShowAnymore
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.ContainerizedDialog
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerGap
import com.lorlalin.plugin_pack.container.editors.OnlyLabelEditor

class BladeComponentRefactoringListenerProvider : RefactoringElementListenerProvider {
    override fun getListener(element: PsiElement): RefactoringElementListener? {
        val settings = element.laravelSettings() ?: return null
        val bladeSettings = BladeSettings.getInstance(element.project) ?: return null
        // renameTagsAfterRefactoring is a nullable flag: false skips the listener entirely, while
        // null (ask each time) and true both continue.
        if (bladeSettings.renameTagsAfterRefactoring == false) return null

        // Old names must be read here, before the refactoring changes the element.
        val oldTagNames = getBladeComponentTagNames(element) ?: return null

        return BladeComponentRefactoringListener(settings, oldTagNames)
    }

    private class BladeComponentRefactoringListener(
        private val settings: LaravelIdeaSettings,
        private val oldTagNames: List<String>
    ) : RefactoringElementListener {
        override fun elementMoved(element: PsiElement) {
            processElement(element)
        }

        override fun elementRenamed(element: PsiElement) {
            processElement(element)
        }

        private fun processElement(element: PsiElement) {
            val newTagNames = getBladeComponentTagNames(element) ?: return
            // Pairing is positional, so lists of different length cannot be matched and nothing is
            // renamed.
            if (newTagNames.size != oldTagNames.size) return

            // For example, old [x-foo, x-bar] and new [x-baz, x-bar] leave only (x-foo, x-baz); if
            // no pair changed, ifEmpty returns from processElement.
            val tagsToRename = oldTagNames.zip(newTagNames)
                .filter { (oldTagName, newTagName) -> oldTagName != newTagName }
                .ifEmpty { return }

            if (!askUserToRename(tagsToRename)) return

            val project = settings.project

            project.runInModalAndThenUi(
                "Fetching component tags",
                {
                    // Keyed by tag, so a tag found under more than one old name keeps the last new
                    // name assigned to it.
                    val toRename: MutableMap<XmlTag, String> = mutableMapOf()

                    val searchScope = GlobalSearchScope.projectScope(project)

                    tagsToRename.forEach { (oldTagName, newTagName) ->
                        val searcher = BladeViewTagSearcher()

                        searcher.findTagUsages(
                            oldTagName,
                            searchScope,
                            project
                        ) {
                            toRename[it] = newTagName

                            true
                        }
                    }

                    // The collected map is the value handed to the second block, which performs
                    // the edits.
                    toRename
                },
                { toRename ->
                    var renamedCount = 0

                    // All tag edits run inside this single write command; renamedCount counts them
                    // for the notification.
                    project.runWriteCommand("Renaming component tags") {
                        toRename.forEach { (tag, newTagName) ->
                            tag.name = newTagName
                            renamedCount++
                        }
                    }

                    project.showNotificationWithDontShowAnymore(
                        "blade_component_tags:refactoring_rename",
                        "Component tags renamed",
                        "Renamed $renamedCount component tags"
                    )
                }
            )
        }

        private fun askUserToRename(tagsToRename: List<Pair<String, String>>): Boolean {
            // A stored answer bypasses the dialog, so true renames without asking; false normally
            // stops earlier in getListener.
            BladeSettings.getInstance(settings.project)?.renameTagsAfterRefactoring?.let {
                return it
            }

            val container = createFormContainer()

            container.add(OnlyLabelEditor("Do you want to rename component tags?"))
            container.add(ContainerGap(20))

            tagsToRename.forEach { (oldTagName, newTagName) ->
                container.add(OnlyLabelEditor("<$oldTagName> -> <$newTagName>"))
            }

            container.add(ContainerGap(20))

            var dontAskAgain = false

            container.add(
                BooleanContainerEditor(
                    "Dont ask again",
                    { dontAskAgain },
                    { dontAskAgain = it }
                )
            )

            val dialog = ContainerizedDialog(
                settings.project,
                "Rename Component Tags",
                "rename_blade_component_tags",
                showCancel = true,
                okText = "Rename",
                cancelText = "No"
            ) { container }

            val result = dialog.showAndGet()

            // Ticking the checkbox stores the answer, so No turns off future listeners and Rename
            // makes later renames proceed without a dialog.
            if (dontAskAgain) {
                BladeSettings.getInstance(settings.project)?.renameTagsAfterRefactoring = result
            }

            return result
        }
    }
}

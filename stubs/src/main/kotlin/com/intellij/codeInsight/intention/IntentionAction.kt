// Stand-in for the IntelliJ Platform's intention actions (Alt+Enter): offered where available,
// then invoked on the editor's file; the launcher calls them as the IDE does.
package com.intellij.codeInsight.intention

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface IntentionAction {
    fun getText(): String
    fun getFamilyName(): String
    fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean
    fun invoke(project: Project, editor: Editor?, file: PsiFile?)
    fun startInWriteAction(): Boolean
    fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY
}

/** An action ranked among the others by its priority. */
interface PriorityAction {
    /**
     * This stub has only TOP and HIGH; the platform also has NORMAL, LOW and BOTTOM.
     */
    enum class Priority { TOP, HIGH }

    fun getPriority(): Priority
}

/** An intention listed before the normal ones. */
interface HighPriorityAction : PriorityAction {
    override fun getPriority(): PriorityAction.Priority = PriorityAction.Priority.HIGH
}

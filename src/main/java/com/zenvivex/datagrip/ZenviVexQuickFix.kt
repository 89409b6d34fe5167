/*
 * Offers one ZenviVexFix as an editor intention named by its title, whose invocation replaces the
 * text between fix.offset and fix.end in the editor's document with fix.new.
 */
package com.zenvivex.datagrip

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.IncorrectOperationException

class ZenviVexQuickFix(private val fix: ZenviVexFix) : IntentionAction {
    override fun getText() = fix.title
    override fun getFamilyName() = "ZenviVex"
    /**
     * Makes the platform run invoke inside a write action, which replaceString needs.
     */
    override fun startInWriteAction() = true
    /**
     * Requires only an editor, because invoke edits that editor's document.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?) = editor != null

    // Fix offsets are byte offsets; convert them to character indices before replacing.
    @Throws(IncorrectOperationException::class)
    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        val doc = editor?.document ?: return
        val text = doc.text
        val start = ZenviVexOffsets.byteOffsetToCharIndex(text, fix.offset)
        val end = ZenviVexOffsets.byteOffsetToCharIndex(text, fix.end)
        doc.replaceString(start, end, fix.new)
    }
}

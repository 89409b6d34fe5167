package com.zenvivex.datagrip

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.ui.Messages

/**
 * "Format with ZenviVex" action — enabled when a .sql / .pgsql file is open
 * in the editor.
 *
 * Runs `zenvivex fmt` in a background task, then replaces the document
 * contents inside a [WriteCommandAction].
 */
class ZenviVexFormatAction : AnAction() {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val editor = e.getData(CommonDataKeys.EDITOR) ?: return
        val document = editor.document
        // The text is captured on the calling thread before the background task starts. The stdin
        // input, the unchanged-output check and the edited-meanwhile check use this snapshot.
        val source = document.text

        object : Task.Backgroundable(project, "ZenviVex: formatting…", false) {
            override fun run(indicator: ProgressIndicator) {
                val proc = try {
                    ProcessBuilder("zenvivex", "fmt")
                        .redirectErrorStream(false)
                        .start()
                } catch (ex: Exception) {
                    // run() executes on a background thread, so the dialog is posted to the EDT.
                    ApplicationManager.getApplication().invokeLater {
                        Messages.showErrorDialog(
                            project,
                            "Cannot start zenvivex: ${ex.message}",
                            "ZenviVex",
                        )
                    }
                    return
                }

                // Write source to stdin, then close so zenvivex sees EOF.
                proc.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(source) }
                val output = proc.inputStream.bufferedReader(Charsets.UTF_8).readText()
                val stderr = proc.errorStream.bufferedReader(Charsets.UTF_8).readText()
                val exit = proc.waitFor()

                // Switch to EDT to write document and notify.
                ApplicationManager.getApplication().invokeLater {
                    // On a non-zero exit the document is left untouched. stderr is shown when it
                    // is non-blank; otherwise the exit code is shown.
                    if (exit != 0) {
                        val msg = if (stderr.isBlank()) "zenvivex exited with code $exit" else stderr
                        Messages.showErrorDialog(project, msg, "ZenviVex")
                        return@invokeLater
                    }

                    // Identical output is not written back, so no undo entry is created and the
                    // file is not marked modified.
                    if (output == source) return@invokeLater // nothing changed

                    // Edits made while zenvivex ran are kept: output of the old snapshot is not written.
                    if (document.text != source) {
                        Messages.showErrorDialog(
                            project,
                            "The file changed while formatting; format it again.",
                            "ZenviVex",
                        )
                        return@invokeLater
                    }

                    // Wrapping the change in a write command makes the whole reformat a single
                    // undoable step.
                    WriteCommandAction.runWriteCommandAction(
                        project,
                        "ZenviVex Format",
                        null,
                        { document.setText(output) },
                    )
                }
            }
        }.queue()
    }

    override fun update(e: AnActionEvent) {
        val editor = e.getData(CommonDataKeys.EDITOR)
        val file = e.getData(CommonDataKeys.VIRTUAL_FILE)
        // The action is hidden, not just disabled, without an editor and a .sql/.pgsql file. A
        // null file gives "null in set", which is false.
        e.presentation.isEnabledAndVisible =
            editor != null && file?.extension?.lowercase() in setOf("sql", "pgsql")
    }
}

/*
 * Shows the output of `zenvivex version` in the status bar and reruns it on install and on every
 * click. refresh writes the text field from a pooled thread, then has the status bar repaint on
 * the UI thread; dispose drops that status bar reference.
 */
package com.zenvivex.datagrip

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.util.Consumer
import java.awt.Component
import java.awt.event.MouseEvent

private const val WIDGET_ID = "com.zenvivex.StatusBarWidget"

class ZenviVexStatusBarWidget(private val project: Project) : StatusBarWidget, StatusBarWidget.TextPresentation {
    private var statusBar: StatusBar? = null
    /**
     * Shown until the first refresh completes.
     */
    private var text = "zenvivex: …"

    override fun ID() = WIDGET_ID

    override fun install(statusBar: StatusBar) {
        this.statusBar = statusBar
        refresh()
    }

    override fun dispose() { statusBar = null }

    override fun getPresentation(): StatusBarWidget.WidgetPresentation = this

    override fun getText() = text

    override fun getAlignment() = Component.CENTER_ALIGNMENT

    override fun getTooltipText() = "ZenviVex version — click to refresh"

    override fun getClickConsumer() = Consumer<MouseEvent> { refresh() }

    // Queries the zenvivex CLI version off the UI thread, then repaints the widget.
    fun refresh() {
        ApplicationManager.getApplication().executeOnPooledThread {
            text = try {
                val proc = ProcessBuilder("zenvivex", "version")
                    .redirectErrorStream(true).start()
                val out = proc.inputStream.bufferedReader().readText().trim()
                val exit = proc.waitFor()
                // A nonzero exit, blank output or a failed start all show the not-found text.
                if (exit == 0 && out.isNotBlank()) out else "zenvivex: not found"
            } catch (e: Exception) { "zenvivex: not found" }
            // After dispose, statusBar is null, so nothing is repainted.
            ApplicationManager.getApplication().invokeLater { statusBar?.updateWidget(WIDGET_ID) }
        }
    }
}

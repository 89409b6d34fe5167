// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.openapi.wm

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.util.Consumer
import java.awt.event.MouseEvent

/**
 * Only updateWidget is declared here, while the platform's StatusBar has many more members.
 */
interface StatusBar {
    fun updateWidget(id: String)
}

interface StatusBarWidget : Disposable {
    fun ID(): String
    fun install(statusBar: StatusBar)
    fun getPresentation(): WidgetPresentation?

    interface WidgetPresentation {
        fun getTooltipText(): String?
        fun getClickConsumer(): Consumer<MouseEvent>?
    }

    interface TextPresentation : WidgetPresentation {
        fun getText(): String
        fun getAlignment(): Float
    }
}

interface StatusBarWidgetFactory {
    fun getId(): String
    fun getDisplayName(): String
    fun isAvailable(project: Project): Boolean
    fun createWidget(project: Project): StatusBarWidget
    fun disposeWidget(widget: StatusBarWidget)
    fun canBeEnabledOn(statusBar: StatusBar): Boolean
}

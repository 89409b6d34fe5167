/*
 * Makes the version widget available on every project and status bar, creating one widget per
 * createWidget call and disposing it through its own dispose.
 */
package com.zenvivex.datagrip

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory

class ZenviVexStatusBarWidgetFactory : StatusBarWidgetFactory {
    /**
     * Must equal the widget's private WIDGET_ID.
     */
    override fun getId() = "com.zenvivex.StatusBarWidget"
    override fun getDisplayName() = "ZenviVex Version"
    override fun isAvailable(project: Project) = true
    override fun createWidget(project: Project): StatusBarWidget = ZenviVexStatusBarWidget(project)
    override fun disposeWidget(widget: StatusBarWidget) { widget.dispose() }
    override fun canBeEnabledOn(statusBar: StatusBar) = true
}

// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project

object Messages {
    /** Prints TITLE: MESSAGE on stderr in place of a dialog. */
    fun showErrorDialog(project: Project?, message: String, title: String) =
        System.err.println("$title: ${message.trimEnd()}")
}

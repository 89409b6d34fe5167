// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project

class ProgressIndicator

abstract class Task {
    /** queue() runs the task at once on the calling thread. */
    abstract class Backgroundable(val project: Project?, val title: String, val canBeCancelled: Boolean) {
        abstract fun run(indicator: ProgressIndicator)
        fun queue() = run(ProgressIndicator())
    }
}

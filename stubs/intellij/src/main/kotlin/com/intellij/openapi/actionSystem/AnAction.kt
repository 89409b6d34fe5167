// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class AnAction {
    abstract fun actionPerformed(e: AnActionEvent)
    open fun update(e: AnActionEvent) {}
}

/**
 * Data is passed straight to the constructor here; the platform's event reads it from a
 * DataContext.
 */
class AnActionEvent(val project: Project?, vararg data: Pair<DataKey<*>, Any>) {
    private val data = mapOf(*data)
    val presentation = Presentation()

    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: DataKey<T>): T? = data[key] as T?
}

class Presentation {
    var isEnabledAndVisible = true
}

class DataKey<T>(val name: String)

object CommonDataKeys {
    val EDITOR = DataKey<Editor>("editor")
    val VIRTUAL_FILE = DataKey<VirtualFile>("virtualFile")
}

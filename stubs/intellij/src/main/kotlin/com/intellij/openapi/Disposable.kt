// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.openapi

interface Disposable {
    fun dispose()
}

// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.openapi.application

/** Runs posted and pooled work at once on the calling thread, so each job ends before its caller returns. */
class Application {
    fun invokeLater(runnable: Runnable) = runnable.run()
    fun executeOnPooledThread(runnable: Runnable) = runnable.run()
}

object ApplicationManager {
    private val application = Application()
    fun getApplication() = application
}

// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.openapi.application

/**
 * Runs posted and pooled work at once on the calling thread, so each job ends before its caller returns.
 * While [postponed] is set, posted work waits in it instead, as it waits for the UI thread in the IDE.
 */
class Application {
    var postponed: MutableList<Runnable>? = null
    fun invokeLater(runnable: Runnable) { postponed?.add(runnable) ?: runnable.run() }
    fun executeOnPooledThread(runnable: Runnable) = runnable.run()
}

object ApplicationManager {
    private val application = Application()
    fun getApplication() = application
}

// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.util

class IncorrectOperationException : RuntimeException()

fun interface Consumer<T> {
    fun consume(t: T)
}

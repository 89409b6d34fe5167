// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.openapi.util

data class TextRange(val startOffset: Int, val endOffset: Int)

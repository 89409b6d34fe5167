// Stand-in for the IntelliJ Platform API: only the members the ZenviVex plug-in calls.
package com.intellij.openapi.editor

import com.intellij.openapi.util.TextRange

/** A text whose lines end at '\n'; offsets are char indices. */
class Document(private var content: String) {
    val text: String get() = content
    val lineCount: Int get() = lineStarts().size

    private fun lineStarts() = listOf(0) + content.indices.filter { content[it] == '\n' }.map { it + 1 }

    fun getLineStartOffset(line: Int): Int = lineStarts()[line]

    fun getLineEndOffset(line: Int): Int =
        content.indexOf('\n', getLineStartOffset(line)).let { if (it < 0) content.length else it }

    fun getText(range: TextRange): String = content.substring(range.startOffset, range.endOffset)

    fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
        content = content.replaceRange(startOffset, endOffset, s)
    }

    fun setText(text: CharSequence) { content = text.toString() }
}

class Editor(val document: Document)

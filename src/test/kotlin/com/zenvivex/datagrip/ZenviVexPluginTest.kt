/*
 * Writes small files into a temporary directory, opens each as an editor document and drives the
 * plug-in through StandInIde's lint, fix, format and status jobs, then checks the annotations,
 * document text, stderr lines and widget text. The last two tests call ZenviVexOffsets and
 * ZenviVexExternalAnnotator directly. The format test temporarily swaps System.err and the
 * application's postponed queue, which are process-wide, and restores both before asserting.
 */
package com.zenvivex.datagrip

import com.intellij.idea.Holder
import com.intellij.idea.OpenFile
import com.intellij.idea.StandInIde
import com.intellij.lang.annotation.HighlightSeverity.ERROR
import com.intellij.lang.annotation.HighlightSeverity.WARNING
import com.intellij.lang.annotation.HighlightSeverity.WEAK_WARNING
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.TextRange
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Each job through the classes that META-INF/plugin.xml registers, run as the stand-in IDE runs them. */
class ZenviVexPluginTest {
    /**
     * JUnit gives each test a fresh directory, so files of the same name in different tests do not
     * clash.
     */
    @TempDir
    lateinit var dir: Path

    private fun open(name: String, text: String) = OpenFile(Files.writeString(dir.resolve(name), text))

    @Test
    fun `lint annotates each diagnostic from its byte column to the end of its line`() {
        // 'é' takes two UTF-8 bytes, so 'from' lies one byte later than its char index. Mapped
        // back, it starts at char 22 (line start 11 plus 11) and runs to that line's end at 28.
        // The last line has no '\n', so its error runs to the text's end at 38.
        val text = "select 1  \nSELECT 'é' from t\nSELECT 'x"
        // The upper-case extension .SQL is still linted.
        val annotations = StandInIde.lint(open("q.SQL", text))
        assertEquals(
            listOf(
                Triple(WARNING, "[keyword-case] keyword 'select' is not upper case", TextRange(0, 10)),
                Triple(WEAK_WARNING, "[trailing-whitespace] trailing whitespace", TextRange(8, 10)),
                Triple(WARNING, "[keyword-case] keyword 'from' is not upper case", TextRange(22, 28)),
                Triple(ERROR, "[unterminated-string] unterminated string literal", TextRange(36, 38)),
            ),
            annotations.map { Triple(it.severity, it.message, it.range) },
        )
        assertEquals(emptyList<Any>(), StandInIde.lint(open("q.txt", text)))
    }

    @Test
    fun `quick fix replaces exactly the keyword after non-ASCII text`() {
        val file = open("q.pgsql", "SELECT 'é' from t\n")
        // This text yields only the keyword-case warning for 'from', and that warning carries a
        // single fix.
        val fix = StandInIde.lint(file).single().fixes.single()
        assertTrue(StandInIde.fix(file, fix))
        // A byte-based replacement would land one char too far right because of 'é'.
        assertEquals("SELECT 'é' FROM t\n", file.document.text)
    }

    @Test
    fun `format replaces the document, keeps it on an error or an edit meanwhile and is hidden outside sql`() {
        val file = open("q.sql", "select 1  \n")
        assertTrue(StandInIde.format(file))
        assertEquals("SELECT 1\n", file.document.text)

        val broken = open("broken.sql", "select 'x\n")
        val edited = open("edited.sql", "select 1\n")
        val err = ByteArrayOutputStream()
        val stderr = System.err
        val app = ApplicationManager.getApplication()
        // The stub's Messages.showErrorDialog prints to stderr, so capturing it collects the error
        // dialogs.
        System.setErr(PrintStream(err, true))
        try {
            // Still true, because update left the action visible; the unterminated string makes
            // the formatter fail, and the document is kept.
            assertTrue(StandInIde.format(broken))
            // From here on, invokeLater work is queued instead of run at once, so the formatted
            // text can only arrive after the edit below.
            app.postponed = mutableListOf()
            assertTrue(StandInIde.format(edited))
            edited.document.setText("select 2\n")
            // The queued write runs after the document changed, so the plug-in reports the change
            // and keeps the edited text.
            app.postponed!!.forEach { it.run() }
        } finally {
            System.setErr(stderr)
            app.postponed = null
        }
        assertEquals("select 'x\n", broken.document.text)
        assertEquals("select 2\n", edited.document.text)
        assertEquals(
            listOf(
                "ZenviVex: zenvivex: unterminated string literal at line 1",
                "ZenviVex: The file changed while formatting; format it again.",
            ),
            err.toString().trim().lines(),
        )

        // False because update hid the action for a .txt file.
        assertFalse(StandInIde.format(open("q.txt", "select 1\n")))
    }

    @Test
    fun `status bar widget shows the zenvivex version on install and after a click`() {
        val shown = mutableListOf<String>()
        assertTrue(StandInIde.status { shown += it })
        // Install and the click each trigger one updateWidget call, so the same text is shown
        // twice.
        assertEquals(listOf("zenvivex 0.1.0 (stand-in)", "zenvivex 0.1.0 (stand-in)"), shown)
    }

    @Test
    fun `byte offsets map to char indices over one- to four-byte characters`() {
        val text = "aé€😀b"
        // a is one byte, é two, € three and 😀 four bytes but two chars. Byte 2 falls inside é and
        // gives char 1. Byte 10 is 'b' and gives char 5, after the surrogate pair. Byte 99 is past
        // the end and is clamped to the length, 6.
        val expected = mapOf(0 to 0, 1 to 1, 2 to 1, 3 to 2, 5 to 2, 6 to 3, 9 to 3, 10 to 5, 11 to 6, 99 to 6)
        assertEquals(expected, expected.mapValues { ZenviVexOffsets.byteOffsetToCharIndex(text, it.key) })
    }

    @Test
    fun `annotations outside the document or at a line's end are dropped`() {
        val file = open("q.sql", "ab\ncd")
        fun at(line: Int, col: Int) = ZenviVexDiagnostic("r", "error", "m", "q.sql", line, col, null)
        val holder = Holder()
        ZenviVexExternalAnnotator().apply(file.psiFile, listOf(at(0, 1), at(3, 1), at(1, 3), at(2, 2)), holder)
        assertEquals(listOf(TextRange(4, 5)), holder.annotations.map { it.range })
    }
}

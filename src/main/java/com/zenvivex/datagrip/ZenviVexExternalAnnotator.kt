package com.zenvivex.datagrip

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

/**
 * ExternalAnnotator that shells out to `zenvivex lint --json` and highlights
 * diagnostics in sql/pgsql files.
 *
 * Lifecycle:
 *   1. collectInformation(file) — reads document text.
 *   2. doAnnotate(collected)    — runs the zenvivex subprocess.
 *   3. apply(file, results, holder) — creates annotations.
 */
class ZenviVexExternalAnnotator : ExternalAnnotator<String, List<ZenviVexDiagnostic>>() {

    // ------------------------------------------------------------------
    // collectInformation
    // ------------------------------------------------------------------

    override fun collectInformation(file: PsiFile): String? {
        // Only .sql and .pgsql files, in any letter case, are linted. A file with no virtual file
        // has a null extension, and returning null skips doAnnotate and apply entirely.
        val ext = file.virtualFile?.extension?.lowercase()
        if (ext != "sql" && ext != "pgsql") return null
        val document: Document = file.viewProvider.document ?: return null
        return document.text
    }

    // ------------------------------------------------------------------
    // doAnnotate — background thread, must NOT access PSI
    // ------------------------------------------------------------------

    override fun doAnnotate(source: String): List<ZenviVexDiagnostic> =
        ZenviVexLintRunner.run(source)

    // ------------------------------------------------------------------
    // apply
    // ------------------------------------------------------------------

    override fun apply(
        file: PsiFile,
        diagnostics: List<ZenviVexDiagnostic>,
        holder: AnnotationHolder,
    ) {
        val document: Document = file.viewProvider.document ?: return

        for (d in diagnostics) {
            // 1-based line from zenvivex; skip lines outside the document.
            if (d.line <= 0 || d.line > document.lineCount) continue

            // Underline from d.col to end-of-line.
            val range = lineTailRange(document, d.line, d.col)
                ?: continue

            // Matching is exact and case-sensitive, so "Error" or "ERROR" becomes a weak warning.
            val severity = when (d.severity) {
                "error"   -> HighlightSeverity.ERROR
                "warning" -> HighlightSeverity.WARNING
                else      -> HighlightSeverity.WEAK_WARNING
            }

            // The rule id is prefixed to the message so the tooltip shows which rule fired.
            val builder = holder.newAnnotation(severity, "[${d.ruleId}] ${d.message}")
                .range(range)

            // A fix is attached only when zenvivex supplied one. A diagnostic without a fix still
            // gets an annotation.
            if (d.fix != null) {
                builder.withFix(ZenviVexQuickFix(d.fix))
            }
            builder.create()
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /**
     * Returns a [TextRange] from column [col1Based] (1-based) to the end of
     * line [line1Based] (1-based) in [document], or null when the column is
     * already past the end of the line.
     */
    private fun lineTailRange(document: Document, line1Based: Int, col1Based: Int): TextRange? {
        // The caller has already checked that the line lies in 1..lineCount, so lineIdx is a valid
        // 0-based index.
        val lineIdx = line1Based - 1   // convert to 0-based for Document API
        val lineStart = document.getLineStartOffset(lineIdx)
        val lineEnd   = document.getLineEndOffset(lineIdx)   // exclusive, before '\n'

        val lineText = document.getText(TextRange(lineStart, lineEnd))
        // zenvivex's col is a 1-based UTF-8 byte column, while the Document API needs UTF-16
        // offsets. A col of 1 or less maps to index 0, so the whole line is underlined.
        val charCol  = ZenviVexOffsets.byteOffsetToCharIndex(lineText, col1Based - 1)

        val start = lineStart + charCol
        // Empty lines and columns at or past the line end produce no annotation, because an empty
        // range cannot be underlined.
        if (start >= lineEnd) return null

        return TextRange(start, lineEnd)
    }
}

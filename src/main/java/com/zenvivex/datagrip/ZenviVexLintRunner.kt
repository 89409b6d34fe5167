package com.zenvivex.datagrip

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Subprocess runner used by [ZenviVexExternalAnnotator].
 *
 * Synchronous; intended to be called off the EDT from a background thread
 * (ExternalAnnotator.doAnnotate).
 */
object ZenviVexLintRunner {

    private val gson = Gson()
    /**
     * This runtime list type makes Gson build ZenviVexDiagnostic elements rather than generic maps.
     */
    private val listType: Type =
        TypeToken.getParameterized(List::class.java, ZenviVexDiagnostic::class.java).type

    /**
     * Runs `zenvivex lint --json` with [source] piped to stdin.
     *
     * Returns an empty list when zenvivex cannot be started, prints nothing,
     * or prints JSON that cannot be parsed.
     */
    fun run(source: String): List<ZenviVexDiagnostic> {
        val proc = try {
            ProcessBuilder("zenvivex", "lint", "--json")
                .redirectErrorStream(false)
                .start()
        } catch (ex: Exception) {
            // binary not found or failed to start — stay silent
            return emptyList()
        }

        // Write source to stdin, close so zenvivex sees EOF.
        proc.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(source) }

        val stdout = proc.inputStream.bufferedReader(Charsets.UTF_8).readText()
        // Read stderr and discard — only the JSON on stdout is used.
        proc.errorStream.bufferedReader(Charsets.UTF_8).readText()
        // The exit code is ignored. Diagnostics come from stdout alone, so JSON printed alongside
        // a non-zero exit still produces annotations.
        proc.waitFor()

        if (stdout.isBlank()) return emptyList()

        return try {
            // Gson returns null for a JSON null literal; that case is mapped to an empty list.
            gson.fromJson<List<ZenviVexDiagnostic>>(stdout, listType) ?: emptyList()
        } catch (ex: Exception) {
            // JSON parse failure — stay silent
            emptyList()
        }
    }
}

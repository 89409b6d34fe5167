package com.zenvivex.datagrip

/**
 * JSON diagnostic shape produced by `zenvivex lint --json` (one element of the
 * output array).
 *
 * `fix` is `null` when the diagnostic carries no fix.
 */
data class ZenviVexDiagnostic(
    val ruleId: String,
    val severity: String,   // "error" | "warning" | anything else is shown as a weak warning
    val message: String,
    val file: String,
    val line: Int,
    val col: Int,
    val fix: ZenviVexFix?,
)

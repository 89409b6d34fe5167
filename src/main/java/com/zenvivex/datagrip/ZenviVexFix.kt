package com.zenvivex.datagrip

/**
 * Represents an optional auto-fix attached to a diagnostic.
 */
data class ZenviVexFix(
    val offset: Int,
    val end: Int,
    val new: String,
    val title: String,
)

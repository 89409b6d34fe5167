package com.zenvivex.datagrip

/**
 * Converts a UTF-8 byte offset to a char index within [text].
 *
 * Byte offsets count UTF-8 bytes; Kotlin [String.substring] uses UTF-16 code
 * units. For ASCII-only text both are identical. For non-ASCII characters this
 * function returns the correct char index.
 */
object ZenviVexOffsets {

    /**
     * Returns the char index in [text] that corresponds to [byteOffset] bytes
     * counted from the start of the UTF-8 encoding of [text].
     *
     * Returns [text].length when [byteOffset] is at or past the end of the
     * string.
     *
     * Algorithm: walk the string by Unicode code points (via [String.codePointAt]),
     * accumulating each code point's UTF-8 byte length until the byte budget is
     * exhausted, then return the char index where that code point starts.
     */
    fun byteOffsetToCharIndex(text: String, byteOffset: Int): Int {
        var bytes = 0
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            // A surrogate pair advances i by 2 chars and counts 4 UTF-8 bytes.
            val charCount = Character.charCount(cp)
            val byteLen = utf8Length(cp)
            // For "é1", 'é' takes 2 bytes. byteOffset 2 returns 1, the '1', while byteOffset 1
            // falls mid-'é' and returns 0.
            if (bytes + byteLen > byteOffset) {
                // The byte budget ends inside this code point — return its
                // char start index (i).
                return i
            }
            bytes += byteLen
            i += charCount
        }
        // A byteOffset past the end clamps to the string length. A negative byteOffset returns 0
        // on non-empty text.
        return text.length
    }

    /** UTF-8 encoding length for [codePoint]. */
    private fun utf8Length(codePoint: Int): Int = when {
        codePoint <= 0x7F    -> 1
        codePoint <= 0x7FF   -> 2
        // An unpaired surrogate falls in this range and counts as 3 bytes.
        codePoint <= 0xFFFF  -> 3
        else                 -> 4
    }
}

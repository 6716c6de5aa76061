package app.trip.ui

/** One error-correction block of a QR version: its codewords in all, and how many of them carry data. */
data class BlockInfo(val totalCodewords: Int, val dataCodewords: Int)

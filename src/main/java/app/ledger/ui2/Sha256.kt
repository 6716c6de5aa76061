package app.ledger.ui2

import app.bridge.HexFormatter
import java.security.MessageDigest

/** SHA-256 of the bytes, as lowercase hex. */
fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { HexFormatter(it) }

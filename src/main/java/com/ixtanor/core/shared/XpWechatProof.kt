/*
 * Holds four strings; toString prints a fixed redacted text instead of any of them.
 */
package com.ixtanor.core.shared

class XpWechatProof(
    val requestId: String,
    val challengeId: String,
    val code: String,
    val state: String,
) {
    override fun toString(): String = "XpWechatProof(<redacted>)"
}

/*
 * Holds the agreed terms version and an optional invite code; toString prints fixed text, so
 * string conversion never shows either value.
 */
package com.ixtanor.core.shared

class XpNativeRegistrationContext {
    val agreedTermsVersion: String
    val inviteCode: String?

    constructor(agreedTermsVersion: String, inviteCode: String? = null) {
        this.agreedTermsVersion = agreedTermsVersion
        this.inviteCode = inviteCode
    }

    override fun toString(): String = "XpNativeRegistrationContext(<redacted>)"
}

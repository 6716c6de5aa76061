/*
 * Maps proposal status codes; any unmatched code becomes UNKNOWN.
 */
package com.ixtanor.core.shared

enum class ProposalStatus(val code: Int) {
    UNKNOWN(0), PENDING(1), ADOPTED(2), DISMISSED(3);

    companion object { fun from(code: Int) = entries.firstOrNull { it.code == code } ?: UNKNOWN }
}

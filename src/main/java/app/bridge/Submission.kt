package app.bridge

import com.ixtanor.core.shared.XpAuthPurpose
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.core.shared.XpWechatProof

/** A proof to submit, together with its auth purpose, generation and registration context. */
data class Submission(
    val purpose: XpAuthPurpose,
    val generation: Long,
    val proof: XpWechatProof,
    val registration: XpNativeRegistrationContext?,
)

/*
 * Variant 0 maps an XpCollabPerson to its nickname, empty when null; other variants return Unit.
 */
package app.collab

import com.ixtanor.core.shared.XpCollabPerson

class NicknameMapper(private val variant: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (variant) {
        0 -> {
            val param = p1 as XpCollabPerson
            param.nickname ?: ""
        }

        else -> Unit
    }
}

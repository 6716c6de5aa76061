/*
 * Handles four untyped arguments, chosen by kind. Kind 1 resolves a Typeface through the owner's
 * loader. Kinds above 2 run item content through a composer using bit flags and ignore the second
 * argument. Kinds 0 and 2 throw IllegalStateException.
 */
package app.bridge

import android.graphics.Typeface
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

@Suppress("UNCHECKED_CAST")
class DispatchFunction(
    val kind: Int,
    val owner: Any,
) : Function4<Any?, Any?, Any?, Any?, Any> {
    override fun invoke(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
    ): Any {
        when (kind) {
            0 -> throw IllegalStateException("kind 0 is in src/main")
            1 -> {
                val family = first as M0.p_2?
                val weight = second as M0.k_2
                val style = (third as M0.i_2).a
                val synthesis = (fourth as M0.j_2).a
                val intrinsics = owner as P0.c_2
                val loader = intrinsics.e as M0.e_2
                // An M0.r_2 result holds the Typeface in d. Any other result is wrapped together
                // with the previous intrinsics.j, and the wrapper is stored back into j and read
                // through g.
                val loaded = loader.b(family, weight, style, synthesis)
                return when (loaded) {
                    is M0.r_2 -> loaded.d as Typeface
                    else -> {
                        val cache = C1.h_2(loaded, intrinsics.j)
                        intrinsics.j = cache
                        cache.g as Typeface
                    }
                }
            }
            2 -> throw IllegalStateException("kind 2 is app.legal.LegalRoute in src/main")
            else -> {
                val scope = first as androidx.compose.foundation.lazy.a_2
                val composer = third as N.p_2
                var changed = (fourth as Number).toInt()
                // Skip the item content when its inputs are unchanged and the composer allows skipping.
                if ((changed and 6) == 0) {
                    // For example, changed 0 with f returning false gives 2, and 2 and 0x83 is 2,
                    // not 130, so the content runs with flags 2. With 0x80 also set the value
                    // becomes 130, and Q is called instead when B returns true.
                    changed = changed or if (composer.f(scope)) 4 else 2
                }
                if ((changed and 0x83) == 130 && composer.B()) {
                    composer.Q()
                } else {
                    (owner as V.a_2).e(scope, composer, changed and 0xe)
                }
                return Unit
            }
        }
    }
}

/*
 * Reads a shared Ref cell in one of three ways chosen by accessType. Mode 0 returns the element,
 * mode 1 returns the nonce of the ArticleWebController's current document or null when there is
 * none, and any other value invokes the element as a function and returns Unit. An empty cell in
 * modes 0 and 1 throws UninitializedPropertyAccessException.
 */
package app.core

import app.webview.ArticleWebController
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class StateAccessor(
    val ref: Ref.ObjectRef<Any?>,
    val accessType: Int,
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        return when (accessType) {
            0 -> ref.element ?: run {
                Intrinsics.throwUninitializedPropertyAccessException("loader")
                throw NullPointerException()
            }
            1 -> {
                val retained = ref.element ?: run {
                    Intrinsics.throwUninitializedPropertyAccessException("retained")
                    throw NullPointerException()
                }
                (retained as ArticleWebController).currentDocument?.nonce
            }
            else -> {
                (ref.element as Function0<*>).invoke()
                Unit
            }
        }
    }
}

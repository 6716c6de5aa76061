/*
 * Wraps nativeCancel as a plain function taking an operation handle.
 */
package com.ixtanor.core.shared

internal class NativeCancel : (Long) -> Unit {
    override fun invoke(opId: Long) = NativeCore.nativeCancel(opId)
}

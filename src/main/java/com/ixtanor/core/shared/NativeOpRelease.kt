/*
 * Wraps nativeOpRelease as a plain function taking an operation handle.
 */
package com.ixtanor.core.shared

internal class NativeOpRelease : (Long) -> Unit {
    override fun invoke(opId: Long) = NativeCore.nativeOpRelease(opId)
}

/*
 * Forwards secure-storage completions to the native core and drops them once the handle pointer
 * reads zero.
 */
package com.ixtanor.core.shared

/** 把安全存储请求结果回传给原生 Core；句柄已释放时忽略。 */
internal class JniSecureReporter(private val handle: CoreHandle) : SecureReporter {
    override fun complete(id: Long, error: Int, data: ByteArray?) {
        val ptr = handle.ptr.get()
        if (ptr == 0L) return
        NativeCore.nativeSecureComplete(ptr, id, error, data)
    }
}

/*
 * Forwards HTTP completions to the native core and drops them once the handle pointer reads zero;
 * null headers or body are sent as empty.
 */
package com.ixtanor.core.shared

/** 把 HTTP 请求结果回传给原生 Core；句柄已释放时忽略。 */
internal class JniHttpReporter(private val handle: CoreHandle) : HttpReporter {
    override fun complete(id: Long, status: Int, headers: Array<out String>?, body: ByteArray?, code: Int) {
        val ptr = handle.ptr.get()
        if (ptr == 0L) return
        NativeCore.nativeHttpComplete(ptr, id, status, arrayOf(*headers.orEmpty()), body ?: ByteArray(0), code)
    }
}

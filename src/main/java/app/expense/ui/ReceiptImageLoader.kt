/*
 * Turns a camera capture or a gallery pick into processed image bytes. Raw bytes are read on the
 * IO dispatcher and then transformed by the bytes task on the Default dispatcher. The result goes
 * to onSuccess, and a null at any step sends the same fixed message to onError. The public
 * processing flag is written from both entry points.
 */
package app.expense.ui

import android.net.Uri
import app.bridge.ActionBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 票据图片加载器 — 封装拍照/相册图片的异步处理逻辑。
 */
class ReceiptImageLoader(
    @JvmField val repository: ActionBridge,
    private val onSuccess: (ByteArray) -> Unit,
    private val onError: (String) -> Unit
) {
    var processing = false

    /**
     * 处理拍照结果 — 读取 File 并交给 onSuccess
     */
    suspend fun processImageFile(success: Boolean, file: File?) {
        if (success) {
            // When the read returns null, the method returns early after onError, so processing
            // keeps its earlier value.
            val bytes = withContext(Dispatchers.IO) {
                (ReadFileTask(file, null) as suspend CoroutineScope.() -> ByteArray?).invoke(this)
            } ?: return onError.invoke("图片处理失败，请换一张试试")

            // If the bytes task yields null, onError fires, but processing is still cleared below.
            withContext(Dispatchers.Default) {
                (ReadBytesTask(bytes, null) as suspend CoroutineScope.() -> ByteArray?).invoke(this)
            }?.let { compressed ->
                onSuccess(compressed)
            } ?: onError.invoke("图片处理失败，请换一张试试")

            processing = false
        } else {
            processing = true
            withContext(Dispatchers.IO) {
                (DeleteFileTask(file, null) as suspend CoroutineScope.() -> Boolean?).invoke(this)
            }
        }
    }

    /**
     * 处理相册选图结果 — 读取 URI 字节 → 处理 → 回调
     */
    suspend fun loadFromUri(uri: Uri?) {
        if (uri == null) {
            processing = true
            return
        }
        val bytes = withContext(Dispatchers.IO) {
            (ReadUriTask(this@ReceiptImageLoader, uri, null) as suspend CoroutineScope.() -> ByteArray?).invoke(this)
        }
        // A failed read skips the second task, so both failure points reach the same null branch,
        // which leaves processing unchanged.
        val compressed = bytes?.let {
            withContext(Dispatchers.Default) { (ReadBytesTask(it, null) as suspend CoroutineScope.() -> ByteArray?).invoke(this) }
        }
        when (compressed) {
            null -> onError.invoke("图片处理失败，请换一张试试")
            else -> {
                onSuccess(compressed)
                processing = false
            }
        }
    }
}

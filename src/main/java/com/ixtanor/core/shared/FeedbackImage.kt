package com.ixtanor.core.shared

/** 反馈截图：图片字节 + 可选 mime 与文件名。 */
class FeedbackImage(val data: ByteArray, val mime: String?, val filename: String?)

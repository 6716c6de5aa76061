package com.ixtanor.core.shared

/** Core 操作失败时抛出的异常。 */
class CoreException(
    val category: CoreErrorCategory,
    val httpStatus: Int = 0,
    val stableCode: String? = null,
    val displayMessage: String? = null,
    val retryable: Boolean = false,
    val scope: CoreErrorScope = CoreErrorScope.NONE,
) : Exception(displayMessage ?: stableCode ?: category.name) {
    /** 由原始错误信息构造。 */
    constructor(info: CoreErrorInfo) : this(
        category = CoreErrorCategory.from(info.category),
        httpStatus = info.httpStatus,
        stableCode = info.stableCode,
        displayMessage = info.displayMessage,
        retryable = info.retryable,
        scope = CoreErrorScope.from(info.scope),
    )
}

/*
 * Turns ledger amounts, currency codes and error codes into display text. Amounts are integer
 * minor units divided by 100, so each amount is shown with two decimals, and unknown currencies
 * get no symbol. errorText checks the stable code first, then the OFFLINE category, then
 * displayMessage.
 */
package com.ixtanor.core.shared

import java.util.Locale

/** 账本展示用的常量与格式化工具（金额以分为单位，展示时再换算）。 */
object LedgerFormat {
    /** 可选货币（ISO 4217）。 */
    val currencies = listOf("CNY", "HKD", "MOP", "TWD")

    /** 货币符号；未知码或空返回空串。 */
    fun symbol(currencyCode: String?): String = when (currencyCode) {
        "CNY" -> "¥"
        "HKD" -> "HK$"
        "MOP" -> "MOP$"
        "TWD" -> "NT$"
        else -> ""
    }

    /** minor units（分）→ 展示金额，如 1250 CNY → "¥12.50"。 */
    fun money(minorUnits: Long, currencyCode: String?): String =
        symbol(currencyCode) + String.format(Locale.US, "%.2f", minorUnits / 100.0)

    /** 校验错误码 → 用户可读文案（供编辑表单内联展示）。 */
    fun validationText(code: String?): String = when (code) {
        "AMOUNT_INVALID" -> "金额格式不正确"
        "AMOUNT_TOO_LARGE" -> "金额过大"
        "CATEGORY_REQUIRED" -> "请选择分类"
        "PAYERS_EMPTY" -> "请选择付款人"
        "DAY_MISMATCH" -> "所选地点不在这一天"
        "PAYERS_MISMATCH" -> "付款人合计需等于账单金额"
        "SHARES_MISMATCH" -> "分摊合计需等于账单金额"
        "SHARES_EMPTY" -> "请选择分摊人"
        // A null or empty code means there is no validation error, so no inline text is shown.
        null, "" -> ""
        else -> "内容还不能保存，请检查标出的项"
    }

    /**
     * 保存失败原因 → 用户可读文案：先按稳定码翻译；无匹配时按 [CoreException.category]
     * 回退：离线给"草稿已保留"，其他给非空的 displayMessage，否则给通用"保存失败，请重试"。
     */
    fun errorText(e: Throwable): String {
        // Throwables that are not core exceptions show their own message, or the generic text when
        // that message is null.
        if (e !is CoreException) return e.message ?: "保存失败，请重试"
        e.stableCode?.let { code ->
            when (code) {
                "OFFLINE" -> return "网络不可用，草稿已保留"
                "TRANSPORT_FAILURE" -> return "网络不可用，草稿已保留"
                "CONFLICT" -> return "账单已被修改，请核对后重试"
                "EXPENSE_EDIT_FORBIDDEN" -> return "仅本人或群主可编辑此账单"
                "FORBIDDEN_WRITE" -> return "没有编辑权限"
                "MERGE_LEDGER_CHECK_FAILED" -> return "暂时无法检查账单，请稍后重试"
                "MERGE_LEDGER_PENDING" -> return "还有账单尚未同步，请先同步账单再合并"
                "ACCOUNT_MERGE_IN_PROGRESS" -> return "账号正在合并，草稿已保留，请稍后再试"
                "MERGE_OTHER_LEDGER_PENDING" -> return "另一账号还有未同步的账单，请先登录该账号完成同步"
            }
        }
        // Reached only when the stable code is null or unmatched; an offline category still gets
        // the draft-kept text.
        if (e.category == CoreErrorCategory.OFFLINE) return "网络不可用，草稿已保留"
        return e.displayMessage?.takeIf { it.isNotEmpty() } ?: "保存失败，请重试"
    }
}

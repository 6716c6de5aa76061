/*
 * Formats dates, month titles, minute-based clock times and date ranges for display. The overloads
 * that take ISO "yyyy-MM-dd" strings go through parseDay, which returns null instead of throwing,
 * so a bad input comes back as null. The year is shown only when it differs from the current year
 * according to LocalDate.now().
 */
package com.ixtanor.core.shared

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** 日期 / 时间展示格式化工具。 */
object DisplayFormat {
    private val iso = DateTimeFormatter.ISO_LOCAL_DATE

    /** 人类可读日期：当年 "7月20日"，跨年加年份 "2024年7月20日"。 */
    fun day(date: LocalDate): String {
        val base = "${date.monthValue}月${date.dayOfMonth}日"
        // The current year comes from the system clock, so the text for the same date changes when
        // the year turns.
        return if (date.year == LocalDate.now().year) base
        else "${date.year}年$base"
    }

    /** ISO 字符串（"yyyy-MM-dd"）转人类可读日期；解析失败返回 null。 */
    fun day(iso: String?): String? = parseDay(iso)?.let { day(it) }

    /** 月份标题：中文如 "2026年7月"，其他语言用本地化的完整月份名加年份。 */
    fun monthTitle(date: LocalDate, locale: Locale = Locale.SIMPLIFIED_CHINESE): String {
        if (locale.language == "zh") return "${date.year}年${date.monthValue}月"
        return date.format(DateTimeFormatter.ofPattern("LLLL uuuu", locale))
    }

    /** 分钟数转 "HH:mm"（用于时间段展示）。 */
    fun clock(totalMinutes: Long): String {
        // Hours do not wrap at 24: 540 gives "09:00" and 1500 gives "25:00".
        return String.format(Locale.SIMPLIFIED_CHINESE, "%02d:%02d", totalMinutes / 60, totalMinutes % 60)
    }

    /** 时间段展示："09:00–15:00"。 */
    fun timeRange(startMinutes: Long, endMinutes: Long): String =
        "${clock(startMinutes)}–${clock(endMinutes)}"

    /** 带周几的日期："7月20日 周三"。 */
    fun dayWithWeekday(date: LocalDate): String {
        val weekday = date.format(DateTimeFormatter.ofPattern("EEE", Locale.SIMPLIFIED_CHINESE))
        return "${day(date)} $weekday"
    }

    /** ISO 开始 / 结束日期（"yyyy-MM-dd"）格式化为日期范围；同一天或结束缺失时只显示一天。 */
    fun dateRange(start: String?, end: String?, locale: Locale = Locale.SIMPLIFIED_CHINESE): String? {
        // 中文沿用 day()，其他语言用本地化的短月份格式，跨年时加年份
        fun format(date: LocalDate): String {
            if (locale.language == "zh") return day(date)
            return date.format(
                DateTimeFormatter.ofPattern(
                    if (date.year == LocalDate.now().year) "MMM d" else "MMM d, uuuu",
                    locale,
                )
            )
        }

        val startDate = parseDay(start) ?: return null
        val endDate = parseDay(end)
        // A missing or unparseable end shows only the start day, and an end before the start is
        // not reordered.
        if (endDate == null || endDate == startDate) return format(startDate)
        return "${format(startDate)}–${format(endDate)}"
    }

    fun parseDay(iso: String?): LocalDate? {
        if (iso == null) return null
        return try {
            LocalDate.parse(iso, this.iso)
        } catch (e: Exception) {
            null
        }
    }
}

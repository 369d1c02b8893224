package cn.com.dorlatec.chitec.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 功能描述: 日期工具
 */
object DateUtil {

    private const val DATE_PATTERN = "yyyy-MM-dd"

    private const val DAY_MILLIS = 24 * 60 * 60 * 1000.0

    /**
     * 从给定日期（yyyy-MM-dd）到今天的整天数；日期在今天之后时为负数。
     * An unparseable date throws ParseException.
     */
    fun fromToday(date: String): Int {
        val format = SimpleDateFormat(DATE_PATTERN, Locale.getDefault())
        val from = format.parse(date)!!
        val today = format.parse(format.format(Date()))!!
        // Rounded, so a daylight-saving hour does not drop a day.
        return Math.round((today.time - from.time) / DAY_MILLIS).toInt()
    }

    /**
     * 今天的日期；pattern 为 null 时使用 yyyy-MM-dd。
     */
    fun getDateToday(pattern: String?): String {
        return SimpleDateFormat(pattern ?: DATE_PATTERN, Locale.getDefault()).format(Date())
    }

    /**
     * 当前时间，按 pattern 格式化，例如 "yyyy-MM-dd HH:mm:ss"。
     */
    fun getNowDateTime(pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
    }
}

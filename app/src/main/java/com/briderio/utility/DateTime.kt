/*
 * Extends GregorianCalendar with named field getters, in-place add helpers and time-of-day setters
 * that work in the instance's time zone. endOfWeek and endOfMonth copy the instant into new
 * instances, reset them to midnight and step by calendar units, so the receiver is left unchanged.
 * Companion factories build the current moment, today at midnight, or an epoch given in seconds
 * (UTC) or milliseconds.
 */
package com.briderio.utility

import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class DateTime : GregorianCalendar() {
    /**
     * Keeps the current date and replaces the time of day; clearing milliseconds makes two values
     * set to the same time compare equal.
     */
    fun setTime(hour: Int, min: Int, second: Int) {
        set(year, month, day, hour, min, second)
        set(GregorianCalendar.MILLISECOND, 0)
    }

    fun setMidnight() {
        set(year, month, day, 0, 0, 0)
        set(GregorianCalendar.MILLISECOND, 0)
    }

    val year: Int
        get() = get(YEAR)
    /**
     * Zero-based as in Calendar, so January is 0, which is why toString adds 1.
     */
    val month: Int
        get() = get(
            MONTH
        )
    val day: Int
        get() = get(DAY_OF_MONTH)
    val hour: Int
        get() = get(HOUR_OF_DAY)
    val minute: Int
        get() = get(
            MINUTE
        )
    val second: Int
        get() = get(
            SECOND
        )

    fun addYears(value: Int) {
        add(YEAR, value)
    }

    fun addMonths(value: Int) {
        add(MONTH, value)
    }

    fun addDays(value: Int) {
        add(DAY_OF_MONTH, value)
    }

    fun addHours(value: Int) {
        add(HOUR_OF_DAY, value)
    }

    fun addMinutes(value: Int) {
        add(MINUTE, value)
    }

    fun addSeconds(value: Int) {
        add(SECOND, value)
    }

    val dayOfWeek: Int
        get() = get(DAY_OF_WEEK)

    fun resetSeconds() {
        set(SECOND, 0)
        set(MILLISECOND, 0)
    }

    val endOfWeek: DateTime
        get() {
            // firstDayOfWeek depends on the locale; stepping back (DAY_OF_WEEK + 7 - first) % 7
            // days turns Wednesday (4) with Sunday first (1) into 3 days, landing on Sunday.
            val fDay = firstDayOfWeek
            val dBegin = today()
            // timeInMillis, as in endOfMonth: "time" here is Calendar's raw field, which the
            // calendar's own fields overwrite.
            dBegin.timeInMillis = timeInMillis
            // Go back to the first day of the current week
            dBegin.add(DAY_OF_MONTH, -((dBegin[DAY_OF_WEEK] + 7 - fDay) % 7))
            // Copies the full instant, then drops its time of day as endOfMonth does.
            val res = today()
            res.timeInMillis = dBegin.timeInMillis
            res.setMidnight()
            // From midnight on the first day, 6 days plus 86399 seconds gives 23:59:59.000 on the
            // week's last day.
            res.addDays(6)
            res.addSeconds(60 * 60 * 24 - 1)
            return res
        }
    val endOfMonth: DateTime
        get() {
            val res = DateTime()
            res.timeInMillis = timeInMillis
            res.setMidnight()
            // Going to day 1 before adding a month avoids clamping, which would turn 31 Jan into
            // 29 Feb and then 28 Feb. For example, 15 Feb 2024 becomes 1 Feb, then 1 Mar, then 29
            // Feb 23:59:59.
            res[DAY_OF_MONTH] = 1
            res.addMonths(1)
            // Step back to the last day of the original month
            res.add(DAY_OF_YEAR, -1)
            res.addSeconds(60 * 60 * 24 - 1)
            return res
        }

    override fun toString(): String {
        return String.format(
            Locale.US,
            "%d/%02d/%02d %02d:%02d:%02d",
            year,
            month + 1,
            day,
            hour,
            minute,
            second
        )
    }

    companion object {
        private const val serialVersionUID = -2438925660175802437L
        fun today(): DateTime {
            val res = DateTime()
            res[HOUR_OF_DAY] = 0
            res[MINUTE] = 0
            res[SECOND] = 0
            res[MILLISECOND] = 0
            return res
        }

        fun now(): DateTime {
            return DateTime()
        }

        fun fromUnixTime(timeS: Long): DateTime {
            val res = DateTime()
            res.timeZone = TimeZone.getTimeZone("UTC")
            res.timeInMillis = timeS * 1000
            return res
        }

        /**
         * Unlike fromUnixTime, fields read in the default time zone.
         */
        fun fromTimeMs(timeMs: Long): DateTime {
            val res = DateTime()
            res.timeInMillis = timeMs
            return res
        }
    }
}

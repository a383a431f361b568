/*
 * Checks that with Sunday as the first day of the week, the end of week for a Wednesday afternoon
 * is the Saturday three days later at 23:59:59, printed as year/month/day and time.
 */
package com.briderio.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateTimeTest {

    @Test
    public void endOfWeekIsTheLastDayOfTheWeekAtItsLastSecond() {
        DateTime afternoon = DateTime.Companion.now();
        afternoon.setFirstDayOfWeek(Calendar.SUNDAY);
        afternoon.set(2026, Calendar.DECEMBER, 16, 15, 30, 0); // a Wednesday
        assertEquals("2026/12/19 23:59:59", afternoon.getEndOfWeek().toString());
    }
}

/*
 * Checks PersianCalendar in both directions: setting a Persian date yields the matching Gregorian
 * fields, and setting Gregorian fields yields the Persian ones. It also checks that day-by-day
 * add() crosses month and year ends correctly, including the leap-year day 30 of month 12.
 */
package com.cyvivia.project.fitsmart.utils.persiandatepicker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class PersianCalendarTest {

    @Test
    public void convertsBetweenPersianAndGregorianDays() {
        PersianCalendar calendar = new PersianCalendar();
        calendar.setPersianDate(1370, 1, 1);
        assertEquals("1991-3-21", gregorian(calendar));
        // This is the inherited Gregorian Calendar.set, whose month constants are zero-based.
        calendar.set(1998, Calendar.OCTOBER, 23);
        assertEquals("1377/8/1", persian(calendar));

        // month end: the 31st of month 6 is followed by the 1st of month 7
        calendar.setPersianDate(1370, 6, 31);
        assertEquals("1991-9-22", gregorian(calendar));
        // add() moves in whole days, and the Persian fields are recomputed from the new instant.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("1370/7/1", persian(calendar));
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("1370/6/31", persian(calendar));

        // year end: a leap year keeps day 30 of month 12, a common year runs over into the next year
        assertTrue(PersianCalendarUtils.isPersianLeapYear(1370));
        assertFalse(PersianCalendarUtils.isPersianLeapYear(1371));
        calendar.setPersianDate(1370, 12, 30);
        assertEquals("1370/12/30", persian(calendar));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("1371/1/1", persian(calendar));
        assertEquals("1992-3-21", gregorian(calendar));
        calendar.setPersianDate(1371, 12, 29);
        // In the common year month 12 ends on day 29, so one more day starts the next year.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("1372/1/1", persian(calendar));
        calendar.setPersianDate(1371, 12, 30);
        // Setting day 30 of month 12 in a common year does not fail; it rolls over to day 1 of the
        // next year.
        assertEquals("1372/1/1", persian(calendar));
    }

    private static String gregorian(Calendar calendar) {
        // Calendar.MONTH counts from 0, so 1 is added to print the usual month number.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static String persian(PersianCalendar calendar) {
        return calendar.getPersianYear() + "/" + calendar.getPersianMonth() + "/" + calendar.getPersianDay();
    }
}

package com.cyvivia.project.fitsmart.utils.persiandatepicker.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A Gregorian calendar that also reads and sets its date as a Persian date. Persian months are
 * counted from 1 here; PersianCalendarUtils counts them from 0. Both sides stay in step through
 * the Julian day number.
 */
public class PersianCalendar extends GregorianCalendar {

    // Julian day number of 1970-01-01
    private static final long EPOCH_JULIAN_DAY = 2440588;
    private static final long MILLIS_OF_A_DAY = 86400000L;

    /**
     * Starts on today's date.
     */
    public PersianCalendar() {
        super();
    }

    /**
     * Moves to the given Persian date (month 1-12) and keeps the time of day.
     */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        long julianDay = PersianCalendarUtils.persianToJulian(persianYear, persianMonth - 1, persianDay);
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis((julianDay - EPOCH_JULIAN_DAY) * MILLIS_OF_A_DAY);
        set(utc.get(YEAR), utc.get(MONTH), utc.get(DAY_OF_MONTH));
    }

    public int getPersianYear() {
        return (int) (persianDate() >> 16);
    }

    // 1-12
    public int getPersianMonth() {
        return (int) ((persianDate() >> 8) & 0xff) + 1;
    }

    public int getPersianDay() {
        return (int) (persianDate() & 0xff);
    }

    // The current Gregorian date packed by julianToPersian as year << 16 | month << 8 | day
    private long persianDate() {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(get(YEAR), get(MONTH), get(DAY_OF_MONTH));
        return PersianCalendarUtils.julianToPersian(EPOCH_JULIAN_DAY + utc.getTimeInMillis() / MILLIS_OF_A_DAY);
    }
}

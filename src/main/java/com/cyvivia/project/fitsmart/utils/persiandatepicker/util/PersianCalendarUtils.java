package com.cyvivia.project.fitsmart.utils.persiandatepicker.util;

/**
 * Converts between Persian dates and Julian day numbers using the 2820-year cycle counted from
 * year 474.
 */
public class PersianCalendarUtils {

    // month is zero-based: the first seven months count 31 days, the rest 30
    public static long persianToJulian(long year, int month, int day) {
        double yearOffset = year - 474;
        // Days before month m are 31*m up to m = 6, then 30*m + 6, so month 7 starts 216 days in.
        return (floorMod(yearOffset, 2820) + 474 - 1) * 365
                + (long) Math.floor(((floorMod(yearOffset, 2820) + 474) * 682 - 110) / 2816.0) + 1948320
                + (long) Math.floor(yearOffset / 2820) * 1029983 + (month < 7 ? month * 31 : month * 30 + 6) + day;
    }

    // Packs the result as year << 16 | month << 8 | day, with a zero-based month
    public static long julianToPersian(long julianDay) {
        // persianToJulian(475, 0, 1) evaluates to 2121446.
        double difference = julianDay - persianToJulian(475, 0,1);
        long dayInCycle = floorMod(difference, 1029983);
        long yearInCycle = (dayInCycle ==  1029982) ? 2820 : (long)Math.floor((dayInCycle * 2816.0 + 1031337) / 1028522);
        long year = 474 + (long)Math.floor(difference / 1029983) * 2820 + yearInCycle;
        long dayOfYear = julianDay + 1 - persianToJulian(year, 0, 1);
        int month = (int) (Math.ceil(dayOfYear > 186 ? (dayOfYear - 6) / 30.0 : dayOfYear / 31.0) - 1);
        long date = ((julianDay + 1) - persianToJulian(year, month, 1));
        // Month and day each fit in 8 bits; year 1400, month 0, day 1 packs to 91750401.
        return (year << 16) | (month << 8) | (int)date;
    }

    // Floored modulo: the result takes the sign of mod
    public static long floorMod(double a, double mod) {
        // For example, floorMod(-1, 2820) returns 2819.
        return (long) (a - mod * (Math.floor(a / mod)));
    }

    public static boolean isPersianLeapYear(int year){
        return floorMod((floorMod(year - 474, 2820) + 474 + 38) * 682.0, 2816) < 682;
    }
}

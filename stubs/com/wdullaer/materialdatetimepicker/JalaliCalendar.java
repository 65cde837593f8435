// Stand-in for the Jalali fork of com.wdullaer:materialdatetimepicker (not served here): only what FormView reads.
package com.wdullaer.materialdatetimepicker;

import java.util.GregorianCalendar;

/**
 * A calendar at the current time whose YEAR, MONTH (0-based) and DAY_OF_MONTH are read in the
 * Jalali (solar hijri) calendar; the time-of-day fields stay as they are. Meant for reading only.
 */
public class JalaliCalendar extends GregorianCalendar {

    // Years of each 33-year cycle (year % 33) that have 366 days.
    private static final int[] LEAP_YEARS_IN_CYCLE = {1, 5, 9, 13, 17, 22, 26, 30};

    // 1 Farvardin 1403 was 2024-03-20, day 19802 counted from 1970-01-01.
    private static final int FARVARDIN_1403 = 19802;

    public static JalaliCalendar getInstance() {
        return new JalaliCalendar();
    }

    public static boolean isJalaliLeapYear(int year) {
        return daysBefore(year + 1) - daysBefore(year) == 366;
    }

    /**
     * Days from 1 Farvardin of year 1 to 1 Farvardin of the given year.
     */
    private static int daysBefore(int year) {
        int years = year - 1;
        int leaps = years / 33 * 8;
        for (int cycleYear : LEAP_YEARS_IN_CYCLE)
            if (cycleYear <= years % 33) leaps++;
        return 365 * years + leaps;
    }

    @Override
    protected void computeFields() {
        super.computeFields();
        int day = (int) Math.floorDiv(time + fields[ZONE_OFFSET] + fields[DST_OFFSET], 86400000L)
                - FARVARDIN_1403 + daysBefore(1403);
        int year = (int) (day * 33L / 12053) + 1;
        while (daysBefore(year + 1) <= day) year++;
        while (daysBefore(year) > day) year--;
        // The first six months have 31 days, the next five 30, and Esfand 29 or 30.
        int dayOfYear = day - daysBefore(year);
        fields[YEAR] = year;
        fields[MONTH] = dayOfYear < 186 ? dayOfYear / 31 : 6 + (dayOfYear - 186) / 30;
        fields[DAY_OF_MONTH] = (dayOfYear < 186 ? dayOfYear % 31 : (dayOfYear - 186) % 30) + 1;
        fields[DAY_OF_YEAR] = dayOfYear + 1;
    }
}

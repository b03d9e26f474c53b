/*
 * Checks ServiceCalendar's conversions between Dates, yyMMdd values and minute counts from
 * 2000-01-01 against one worked moment.
 */
package com.drarenor.transitworld.main.gtfs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Minutes since 2000-01-01 and back: Friday 2025-07-04 is day 9316 (25 * 365 + 7 leap days + 184). */
public class ServiceCalendarTest {

    @Test
    public void minutesSince2000RoundTripThroughDatesAndWeekdays() {
        Calendar friday = new GregorianCalendar(2025, Calendar.JULY, 4, 18, 30);
        // 9316 × 1440 = 13415040 minutes to midnight, plus 18 × 60 + 30 = 1110, gives 13416150.
        int minutes = 9316 * 1440 + 18 * 60 + 30;
        assertEquals(minutes, ServiceCalendar.toDayNumber(friday.getTime()));
        // The year comes back as two digits: 25, then month 07 and day 04.
        assertEquals(250704, ServiceCalendar.toYyyymmdd(minutes));
        assertEquals(Calendar.FRIDAY, ServiceCalendar.dayOfWeek(minutes));
        assertEquals(friday.getTime(), ServiceCalendar.toDate(minutes));
        // parseDayNumber returns the minute of that day's midnight, not a day count.
        assertEquals(9316 * 1440, ServiceCalendar.parseDayNumber("250704"));
    }
}

/*
 * Decodes one service calendar record from the data source and answers whether the service runs on
 * a given day; static helpers convert between minute counts and Calendar dates in the default time
 * zone.
 */
package com.drarenor.transitworld.main.gtfs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServiceCalendar {
    private byte weekdays;
    private short startDate;
    private short endDate;
    private short[] exceptions;

    /**
     * Layout: weekday mask byte, two 2-byte dates, a varint count and that many 2-byte exception
     * days; with a count of 0, exceptions stays null.
     */
    ServiceCalendar(TransitDataSource stream) {
        weekdays = stream.readByte();
        startDate = stream.readShort();
        endDate = stream.readShort();
        int count = stream.readVarInt();

        if (count > 0) {
            exceptions = new short[count];
            for (int i = 0; i < exceptions.length; i++) {
                exceptions[i] = stream.readShort();
            }
        }
    }

    // Minutes since 2000-01-01 to yymmdd as a number
    public static int toYyyymmdd(int dayNr) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);

        int day = (dayNr / 1440) + 730134;
        int g = 4 * day / 1461;
        day -= (g * 365 + g / 4);

        cal.set(Calendar.YEAR, (g) + 1);
        cal.set(Calendar.DAY_OF_YEAR, day + 1);

        // Two-digit year, month and day packed as year * 10000 + month * 100 + day.
        return (cal.get(Calendar.YEAR) % 2000) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + (cal.get(Calendar.DAY_OF_MONTH));
    }

    // Minutes since 2000-01-01; the current time when date is null
    public static int toDayNumber(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date != null)
            cal.setTime(date);

        int day = cal.get(Calendar.YEAR) - 1;
        int g = day * 365 + day / 4 + cal.get(Calendar.DAY_OF_YEAR) - 1;

        return ((g - 730134) * 1440) + cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    // yyMMdd string
    public static int parseDayNumber(String yymmdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        Date date = null;
        try {
            date = format.parse(yymmdd);
        } catch (ParseException ex) {
            // On failure date stays null, so toDayNumber falls back to the current time.
            ex.printStackTrace();
        }

        return toDayNumber(date);
    }

    public static int dayOfWeek(int dayNr) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);

        int day = (dayNr / 1440) + 730134;
        int g = 4 * day / 1461;
        day -= (g * 365 + g / 4);

        cal.set(Calendar.YEAR, (g) + 1);
        cal.set(Calendar.DAY_OF_YEAR, day + 1);

        // Calendar's numbering, 1 for Sunday through 7 for Saturday.
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static Date toDate(int dayNr) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);

        int day = (dayNr / 1440) + 730134;

        int g = 4 * day / 1461;
        day -= (g * 365 + g / 4);

        int mm = dayNr % 1440;

        cal.set(Calendar.YEAR, (g) + 1);
        cal.set(Calendar.DAY_OF_YEAR, day + 1);
        cal.set(Calendar.HOUR_OF_DAY, mm / 60);
        cal.set(Calendar.MINUTE, mm % 60);


        return cal.getTime();
    }

    /**
     * dayNr is a day count here, as Route passes it. Bit (dayNr + 6) % 7 of the mask is tested, so
     * day 0 uses bit 6 and day 1 bit 0; both dates zero means no weekday runs, and a listed
     * exception day inverts the result.
     */
    public boolean runsOn(int dayNr) {
        boolean runsOn = ((startDate != 0 || endDate != 0)
                && ((weekdays & 1 << ((dayNr + 6) % 7)) > 0));
        if (exceptions != null) {
            for (int exception : exceptions) {
                if (dayNr == exception) {
                    return !runsOn;
                }
            }
        }
        return runsOn;
    }

}

// Stand-in for PrimeCalendar's PrimeCalendar: a civil (Gregorian) day and time in the default
// time zone.
package com.aminography.primecalendar;

import java.util.Calendar;

public class PrimeCalendar {
    private final Calendar calendar = Calendar.getInstance();

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    public void setTimeInMillis(long millis) {
        calendar.setTimeInMillis(millis);
    }
}

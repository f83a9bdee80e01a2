// Stand-in for PrimeCalendar's CalendarFactory: a calendar set to now.
package com.aminography.primecalendar.common;

import com.aminography.primecalendar.PrimeCalendar;

public final class CalendarFactory {

    private CalendarFactory() {
    }

    public static PrimeCalendar newInstance(CalendarType type) {
        return new PrimeCalendar();
    }
}

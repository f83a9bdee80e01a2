// Stand-in for PrimeCalendar's CalendarType: only the civil calendar is used.
package com.aminography.primecalendar.common;

public enum CalendarType {
    CIVIL
}

// Stand-in for PrimeDatePicker's range picker: a dialog fragment that asks the first day and then
// the last day (not before the first) with two DatePickerDialogs, and calls the callback with both.
// Companion is the builder entry point, as Java sees the library's Kotlin companion object.
package com.aminography.primedatepicker.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.aminography.primecalendar.PrimeCalendar;
import com.aminography.primedatepicker.picker.callback.RangeDaysPickCallback;

import java.util.Calendar;

public class PrimeDatePicker extends DialogFragment {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public Builder bottomSheetWith(PrimeCalendar initialDay) {
            return new Builder(initialDay);
        }
    }

    public static final class Builder {
        private final PrimeCalendar initialDay;

        private Builder(PrimeCalendar initialDay) {
            this.initialDay = initialDay;
        }

        /**
         * Takes no callback, unlike the library's pickRangeDays(callback); here the callback comes
         * only from setDayPickCallback, and if none is set the picked range is dropped.
         */
        public RangeBuilder pickRangeDays() {
            return new RangeBuilder(initialDay);
        }
    }

    public static final class RangeBuilder {
        private final PrimeCalendar initialDay;

        private RangeBuilder(PrimeCalendar initialDay) {
            this.initialDay = initialDay;
        }

        public PrimeDatePicker build() {
            PrimeDatePicker picker = new PrimeDatePicker();
            picker.initialMillis = initialDay != null ? initialDay.getTimeInMillis() : System.currentTimeMillis();
            return picker;
        }
    }

    private long initialMillis = System.currentTimeMillis();
    private RangeDaysPickCallback callback;

    public void setDayPickCallback(RangeDaysPickCallback callback) {
        this.callback = callback;
    }

    /**
     * The library shows one bottom-sheet calendar. Here the last day's dialog is shown on its own,
     * outside this fragment, once the first day is confirmed.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        Calendar initial = Calendar.getInstance();
        initial.setTimeInMillis(initialMillis);
        DatePickerDialog first = new DatePickerDialog(context, (view, year, month, day) -> {
            PrimeCalendar firstDay = day(year, month, day);
            DatePickerDialog last = new DatePickerDialog(context, (view2, year2, month2, day2) -> {
                if (callback != null) {
                    callback.onRangeDaysPicked(firstDay, day(year2, month2, day2));
                }
            }, year, month, day);
            last.getDatePicker().setMinDate(firstDay.getTimeInMillis());
            last.setTitle("Último día");
            last.show();
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        first.setTitle("Primer día");
        return first;
    }

    private static PrimeCalendar day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        PrimeCalendar day = new PrimeCalendar();
        day.setTimeInMillis(calendar.getTimeInMillis());
        return day;
    }
}

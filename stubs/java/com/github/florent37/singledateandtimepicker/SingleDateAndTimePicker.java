// Stand-in for the single-date-and-time-picker library (not served by any registry here): Android's date and time pickers.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePicker extends LinearLayout {
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final int minutesStep;

    public SingleDateAndTimePicker(Context context, Date date, int minutesStep) {
        super(context);
        this.minutesStep = minutesStep;
        setOrientation(VERTICAL);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        datePicker = new DatePicker(context);
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        addView(datePicker);
        addView(timePicker);
    }

    /** The picked date and time, minutes rounded down to the step. */
    public Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Any minute can be picked here, unlike the library's stepped minute wheel, and is rounded
        // down: with a step of 15, minute 37 gives 30.
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute() / minutesStep * minutesStep);
        return c.getTime();
    }
}

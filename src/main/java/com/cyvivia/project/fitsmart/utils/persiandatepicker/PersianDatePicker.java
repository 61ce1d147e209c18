/*
 * Builds three NumberPickers side by side, one each for year, month and day, and starts them on
 * today's Persian date. Changing the year or the month recomputes the day wheel's maximum, which
 * setDisplayPersianDate also does itself. getDisplayPersianDate reads the three wheels back into a
 * new PersianCalendar.
 */
package com.cyvivia.project.fitsmart.utils.persiandatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.cyvivia.project.fitsmart.utils.persiandatepicker.util.PersianCalendar;
import com.cyvivia.project.fitsmart.utils.persiandatepicker.util.PersianCalendarUtils;

/**
 * Year, month and day wheels for a Persian date. The day wheel ends at the length of the chosen
 * month: 31 days for months 1-6, 30 for 7-11, and 29 or 30 for month 12 by leap year.
 */
public class PersianDatePicker extends LinearLayout {

    /**
     * Bounds of the year wheel: Persian years 1300 to 1420 inclusive.
     */
    private static final int MIN_YEAR = 1300;
    private static final int MAX_YEAR = 1420;

    private NumberPicker yearPicker, monthPicker, dayPicker;

    public PersianDatePicker(Context context) {
        this(context, null);
    }

    public PersianDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersianDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Each wheel gets an equal share of the width through a layout weight of 1.
        yearPicker = addPicker(MIN_YEAR, MAX_YEAR);
        monthPicker = addPicker(1, 12);
        dayPicker = addPicker(1, 31);

        // NumberPicker reports user changes to this listener but not values set in code, so
        // setDisplayPersianDate calls updateDayMax directly.
        NumberPicker.OnValueChangeListener updateDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayMax();
            }
        };
        yearPicker.setOnValueChangedListener(updateDays);
        monthPicker.setOnValueChangedListener(updateDays);

        setDisplayPersianDate(new PersianCalendar());
    }

    private NumberPicker addPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * For example, month 12 of a non-leap year gives 29 days, month 4 gives 31, and month 9 gives
     * 30.
     */
    private void updateDayMax() {
        int month = monthPicker.getValue();
        int days;
        if (month <= 6)
            days = 31;
        else if (month <= 11)
            days = 30;
        else
            days = PersianCalendarUtils.isPersianLeapYear(yearPicker.getValue()) ? 30 : 29;
        // NumberPicker clamps the shown day when the maximum drops below it.
        dayPicker.setMaxValue(days);
    }

    public void setDisplayPersianDate(PersianCalendar displayPersianDate) {
        yearPicker.setValue(displayPersianDate.getPersianYear());
        monthPicker.setValue(displayPersianDate.getPersianMonth());
        // The day range is updated before the day is placed, so the day wheel's range already fits
        // the new month and year.
        updateDayMax();
        dayPicker.setValue(displayPersianDate.getPersianDay());
    }

    public PersianCalendar getDisplayPersianDate() {
        // The new calendar starts on the current moment, so the result keeps today's time of day
        // with the picked date.
        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        return persianCalendar;
    }
}

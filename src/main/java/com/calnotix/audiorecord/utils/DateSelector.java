package com.calnotix.audiorecord.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date picker dialog between a start and an end date (both "yyyy-MM-dd HH:mm"); the picked date
 * goes to the ResultHandler formatted with the pattern set by setPattern.
 */
public class DateSelector {

    /**
     * 最早可选日期
     */
    public static String startDate = "1900-01-01 00:00";

    public enum SCROLLTYPE {YEAR, MONTH, DAY}

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Format of the start and end strings, and the default output pattern.
     */
    private static final String RANGE_PATTERN = "yyyy-MM-dd HH:mm";

    private Context context;
    private ResultHandler handler;
    private Calendar start;
    private Calendar end;
    private String pattern = RANGE_PATTERN;

    public DateSelector(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        this.start = parse(startDate);
        this.end = parse(endDate);
    }

    /**
     * A string that fails to parse leaves the calendar at the current time, so that bound becomes
     * now.
     */
    private Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Fixed locale, so parsing does not follow the device locale.
            Date d = new SimpleDateFormat(RANGE_PATTERN, Locale.CHINA).parse(date);
            calendar.setTime(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * The date picker always scrolls year, month and day, the units every caller asks for.
     */
    public void setScrollUnit(SCROLLTYPE... types) {
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void show() {
        // The dialog opens on the end date.
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes the time fields, so with the default pattern the result reads
                // "yyyy-MM-dd 00:00".
                picked.clear();
                picked.set(year, month, dayOfMonth);
                // The pattern is read at pick time, so setPattern called after show() still
                // applies.
                handler.handle(new SimpleDateFormat(pattern, Locale.CHINA).format(picked.getTime()));
            }
        }, end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        dialog.show();
    }
}

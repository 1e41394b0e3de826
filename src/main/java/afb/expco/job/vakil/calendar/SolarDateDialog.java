package afb.expco.job.vakil.calendar;

import afb.expco.job.vakil.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Picks a date of the Persian (solar hijri) calendar. The date goes in and comes out as
 * "yyyy/mm/dd".
 */
public class SolarDateDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public interface onSubmitListener {
        void onSubmit(String date);
    }

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    NumberPicker npYear, npMonth, npDay;
    onSubmitListener listener = null;

    public SolarDateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.solar_date_dialog);
        npYear = (NumberPicker) findViewById(R.id.np_year);
        npMonth = (NumberPicker) findViewById(R.id.np_month);
        npDay = (NumberPicker) findViewById(R.id.np_day);

        // Starts on today's date; the years end at the current one.
        GregorianCalendar today = new GregorianCalendar();
        int[] date = toSolar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        npYear.setMinValue(1300);
        npYear.setMaxValue(date[0]);
        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        npMonth.setDisplayedValues(MONTHS);
        npDay.setMinValue(1);
        npYear.setOnValueChangedListener(this);
        npMonth.setOnValueChangedListener(this);
        setDate(date[0], date[1], date[2]);

        findViewById(R.id.bSubmit).setOnClickListener(this);
    }

    /**
     * Shows the given "yyyy/mm/dd" date; text that is no such date leaves the current one.
     */
    public void setPersianDate(String date) {
        String[] parts = date.split("/");
        if (parts.length != 3)
            return;
        try {
            setDate(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setOnSublitListener(onSubmitListener listener) {
        this.listener = listener;
    }

    private void setDate(int year, int month, int day) {
        // A NumberPicker wraps a value beyond its ends round to the other end, so each value is
        // kept within them first.
        npYear.setValue(Math.min(Math.max(year, npYear.getMinValue()), npYear.getMaxValue()));
        npMonth.setValue(Math.min(Math.max(month, 1), 12));
        updateDays();
        npDay.setValue(Math.min(Math.max(day, 1), npDay.getMaxValue()));
    }

    /**
     * The first six months have 31 days, the next five 30, and Esfand 29, or 30 in a leap year.
     */
    private void updateDays() {
        int month = npMonth.getValue();
        npDay.setMaxValue(month <= 6 ? 31 : month < 12 ? 30 : isLeapYear(npYear.getValue()) ? 30 : 29);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateDays();
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onSubmit(String.format(Locale.ENGLISH, "%04d/%02d/%02d", npYear.getValue(), npMonth.getValue(), npDay.getValue()));
        dismiss();
    }

    /**
     * Leap years of the 33-year cycle.
     */
    static boolean isLeapYear(int year) {
        return (year * 8 + 29) % 33 < 8;
    }

    /**
     * Gregorian year, month (1-12) and day to the Persian {year, month, day}, by counting days.
     */
    static int[] toSolar(int gy, int gm, int gd) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        int days = 355666 + (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400) + gd + daysBeforeMonth[gm - 1];
        int jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = (days < 186) ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = 1 + ((days < 186) ? (days % 31) : ((days - 186) % 30));
        return new int[]{jy, jm, jd};
    }
}

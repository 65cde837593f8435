// Stand-in for the Jalali fork of com.wdullaer:materialdatetimepicker (not served here): only what FormView calls.
package com.wdullaer.materialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.wdullaer.materialdatetimepicker.JalaliCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A plain dialog with year, month and day pickers. The month is 0-based both in newInstance and in
 * OnDateSetListener, as in java.util.Calendar.
 */
public class DatePickerDialog extends DialogFragment {

    public enum Type { GREGORIAN, JALALI }

    public enum Version { VERSION_1, VERSION_2 }

    public enum ScrollOrientation { HORIZONTAL, VERTICAL }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private Type type;
    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private String title;
    private Typeface font;
    private boolean themeDark;
    private boolean vibrate;
    private boolean dismissOnPause;
    private boolean yearPickerFirst;
    private Version version;
    private int accentColor;
    private ScrollOrientation scrollOrientation;

    public static DatePickerDialog newInstance(Type type, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.type = type;
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFont(Typeface font) {
        this.font = font;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    /**
     * The flag is only stored and never read, so picking gives no haptic feedback, unlike the
     * library, where this switches that feedback on or off.
     */
    public void vibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void dismissOnPause(boolean dismissOnPause) {
        this.dismissOnPause = dismissOnPause;
    }

    /**
     * Puts the year picker before the month and day pickers.
     */
    public void showYearPickerFirst(boolean yearPickerFirst) {
        this.yearPickerFirst = yearPickerFirst;
    }

    /**
     * Only stored; both versions get the same plain dialog here, while the library draws a
     * different layout for each.
     */
    public void setVersion(Version version) {
        this.version = version;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    /**
     * Only stored; there is no scrolling month view here, whereas the library lays its month view
     * out in this direction.
     */
    public void setScrollOrientation(ScrollOrientation scrollOrientation) {
        this.scrollOrientation = scrollOrientation;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NumberPicker yearPicker = picker(year - 100, year + 100, year);
        NumberPicker monthPicker = picker(1, 12, month + 1);
        NumberPicker dayPicker = picker(1, monthLength(year, month), day);
        // The day range follows the month and year picked.
        NumberPicker.OnValueChangeListener onChange = (picker, oldValue, newValue) ->
                dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue() - 1));
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);

        LinearLayout row = new LinearLayout(requireContext());
        row.setGravity(Gravity.CENTER);
        if (yearPickerFirst) row.addView(yearPicker);
        row.addView(dayPicker);
        row.addView(monthPicker);
        if (!yearPickerFirst) row.addView(yearPicker);

        AlertDialog dialog = new AlertDialog.Builder(requireContext(), themeDark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle(title)
                .setView(row)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onDateSet(this,
                        yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> {
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                // Without a setAccentColor call the color is 0, which gives transparent button
                // text, whereas the library falls back to the theme's accent color.
                button.setTextColor(accentColor);
                button.setTypeface(font);
            }
        });
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) dismiss();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Values change by scrolling only, so no typed text is left uncommitted on OK.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private int monthLength(int year, int month) {
        if (type == Type.GREGORIAN) return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        if (month < 6) return 31;
        return month < 11 || JalaliCalendar.isJalaliLeapYear(year) ? 30 : 29;
    }
}

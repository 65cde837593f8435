// Stand-in for the Jalali fork of com.wdullaer:materialdatetimepicker (not served here): only what FormView calls.
package com.wdullaer.materialdatetimepicker.time;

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

/**
 * A plain dialog with hour and minute pickers. The listener always gets second 0.
 */
public class TimePickerDialog extends DialogFragment {

    public enum Type { GREGORIAN, JALALI }

    public enum Version { VERSION_1, VERSION_2 }

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }

    private Type type;
    private OnTimeSetListener listener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;
    private String title;
    private Typeface font;
    private boolean themeDark;
    private boolean vibrate;
    private boolean dismissOnPause;
    private Version version;
    private int accentColor;

    public static TimePickerDialog newInstance(Type type, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.type = type;
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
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
     * Only stored and never read, so there is no haptic feedback, unlike the library.
     */
    public void vibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void dismissOnPause(boolean dismissOnPause) {
        this.dismissOnPause = dismissOnPause;
    }

    /**
     * Only stored; the library picks its dialog layout from this, but there is a single layout
     * here.
     */
    public void setVersion(Version version) {
        this.version = version;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NumberPicker hourPicker = picker(0, 23, hourOfDay);
        NumberPicker minutePicker = picker(0, 59, minute);
        // In 12-hour mode hours show as 12, 1 ... 11; the picked value stays 0-23.
        if (!is24HourMode) hourPicker.setFormatter(hour -> String.valueOf(hour % 12 == 0 ? 12 : hour % 12));

        LinearLayout row = new LinearLayout(requireContext());
        row.setGravity(Gravity.CENTER);
        row.addView(hourPicker);
        row.addView(minutePicker);

        AlertDialog dialog = new AlertDialog.Builder(requireContext(), themeDark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle(title)
                .setView(row)
                .setPositiveButton(android.R.string.ok, (d, which) ->
                        listener.onTimeSet(this, hourPicker.getValue(), minutePicker.getValue(), 0))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> {
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                // An accent color that was never set stays 0, which gives transparent text, unlike
                // the library, which defaults to the theme's accent color.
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
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }
}

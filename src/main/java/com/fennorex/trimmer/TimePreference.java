/*
 * A dialog preference that edits a time of day as a 24-hour "HH:mm" string. onSetInitialValue
 * loads the stored or default string into the time field. When the dialog opens,
 * onCreateDialogView builds the picker and onBindDialogView splits the string into hour and minute
 * for it. onDialogClosed formats the picked values back into the same form and stores them only if
 * the change listener accepts them. Binding uses the picker field, so it relies on
 * onCreateDialogView having run first.
 */
package com.fennorex.trimmer;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A preference whose dialog picks a time of day, stored under its key as "HH:mm".
 */
public class TimePreference extends DialogPreference {
    private TimePicker picker;
    /**
     * Holds this value until onSetInitialValue runs, and it is also the fallback passed to
     * getPersistedString when nothing has been stored yet.
     */
    private String time = "03:00";

    public TimePreference(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    /**
     * Splits on ":" and parses the first part, so "05:30" gives 5; a part that is not digits
     * throws NumberFormatException.
     */
    public static int getHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    /**
     * Parses the part after the first ":", so "05:30" gives 30; a string with no ":" throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        return picker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        picker.setCurrentHour(getHour(time));
        picker.setCurrentMinute(getMinute(time));
    }

    /**
     * The change listener sees the picked value first; it is stored only when the listener
     * accepts it.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // %02d pads both fields, so hour 5 and minute 7 become "05:07", the same form getHour
            // and getMinute split.
            String picked = String.format(Locale.US, "%02d:%02d",
                picker.getCurrentHour(), picker.getCurrentMinute());
            if (callChangeListener(picked)) {
                time = picked;
                persistString(picked);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current field value is the fallback for a missing stored string;
        // otherwise the XML default is used as given.
        time = restorePersistedValue ? getPersistedString(time) : (String) defaultValue;
    }
}

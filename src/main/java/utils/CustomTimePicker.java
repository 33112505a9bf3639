/*
 * A fragment that builds a time picker from a stored calendar and reports the picked time, with
 * the fragment's tag, to an observer if one is set. initValues and setObserver must be called
 * before the dialog is created.
 */
package utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import interfaces.IDelegateDatePicker;

import java.util.Calendar;

/**
 * Time picker dialog that starts at the given calendar and reports the chosen time, with this
 * fragment's tag, to the observer.
 */
public class CustomTimePicker extends DialogFragment {
    /**
     * Defaults to the time of creation when initValues is not called.
     */
    private Calendar calendar = Calendar.getInstance();
    private IDelegateDatePicker observer;

    public void initValues(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setObserver(IDelegateDatePicker observer) {
        this.observer = observer;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(requireActivity(), (view, hourOfDay, minute) -> {
            if (observer != null) observer.eventTimePicked(view, hourOfDay, minute, getTag());
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(requireActivity()));
    }
}

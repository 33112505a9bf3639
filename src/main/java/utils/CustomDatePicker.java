package utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import interfaces.IDelegateDatePicker;

import java.util.Calendar;

/**
 * Date picker dialog that starts at the given calendar and reports the chosen date, with this
 * fragment's tag, to the observer.
 */
public class CustomDatePicker extends DialogFragment {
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
        return new DatePickerDialog(requireActivity(), (view, year, month, dayOfMonth) -> {
            if (observer != null) observer.eventDatePicked(view, year, month, dayOfMonth, getTag());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}

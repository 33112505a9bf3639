/*
 * Receives a picked date or a picked time, each along with its picker view and a String tag.
 */
package interfaces;

import android.widget.DatePicker;
import android.widget.TimePicker;

public interface IDelegateDatePicker {
    void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String tag);

    void eventTimePicked(TimePicker view, int hourOfDay, int minute, String tag);
}

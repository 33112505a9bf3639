package utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter over KeyValue items: shows the values, and getItemId is the item's id.
 */
public class KeyValueSpinner extends ArrayAdapter<KeyValue> {

    public KeyValueSpinner(Context context, List<KeyValue> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /** Position of the item with that id, or -1. */
    public int getIndexById(long id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id) return i;
        }
        return -1;
    }
}

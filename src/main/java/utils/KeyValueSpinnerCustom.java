/*
 * Adapts a list of exemptions to a spinner. Each row, closed or dropped down, comes from the
 * platform's simple spinner layouts with its text replaced afterwards. getItemId and getIndexById
 * map between list positions and exemption ids, so callers can select and read back an exemption
 * by id.
 */
package utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import modelClasses.exemption.Exemption;

/**
 * Spinner adapter over exemption reasons: shows the short names, and getItemId is the exemption
 * id.
 */
public class KeyValueSpinnerCustom extends ArrayAdapter<Exemption> {

    public KeyValueSpinnerCustom(Context context, List<Exemption> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getExemptionId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    /** Position of the exemption with that id, or -1. */
    public int getIndexById(int id) {
        for (int i = 0; i < getCount(); i++) {
            // Linear scan; if two exemptions share an id the first one wins.
            if (getItem(i).getExemptionId() == id) return i;
        }
        return -1;
    }

    private View label(View view, int position) {
        // The text is set after the superclass has bound the row, replacing the toString text it
        // wrote; a row view that is not a TextView keeps that text.
        if (view instanceof TextView) ((TextView) view).setText(getItem(position).getShortName());
        return view;
    }
}

/*
 * Shows DVIR report text in an alert dialog with an OK button.
 */
package apollo.hos.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import apollo.hos.R;

/** A DVIR dialog: shows the report text given in the "report" argument. */
public class NewDVIRDialogFragment extends DialogFragment {
    public static final String TAG = "NewDVIRDialogFragment";

    public static NewDVIRDialogFragment newInstance(String report) {
        NewDVIRDialogFragment fragment = new NewDVIRDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the text survives the fragment being recreated.
        args.putString("report", report);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing report shows an empty message; OK has no listener, so it only dismisses the
        // dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.dvir_report_title)
                .setMessage(requireArguments().getString("report", ""))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}

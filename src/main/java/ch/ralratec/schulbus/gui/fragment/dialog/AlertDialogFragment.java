/*
 * Builds a dialog chosen by an integer id kept in the fragment arguments. Id 2 gives a
 * date-and-time prompt: its OK button opens the system date settings and its Cancel button
 * dismisses it. Every other id gives an empty AlertDialog. Once the dialog is shown, onStart tints
 * the positive and negative buttons with the accent color.
 */
package ch.ralratec.schulbus.gui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;

import ch.ralratec.schulbus.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * The id goes into the arguments rather than a field, so onCreateDialog can still read it
     * after the system recreates the fragment.
     */
    public static AlertDialogFragment newInstance(int id) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and an AlertDialog only hands out its buttons once it is
        // shown, so the tinting has to come after this call.
        super.onStart();
        try {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.accent));
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.accent));
        } catch (Exception e) {
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        int id = getArguments().getInt("id");
        // Only 2 is handled here; for example, newInstance(0) and newInstance(5) both end in the
        // bare builder below.
        if (id != 2) {
            return new AlertDialog.Builder(getActivity())
                    .create();
        } else {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.adjust_date_time_message))
                    .setTitle(getString(R.string.adjust_date_time_title))
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setCancelable(true)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // ACTION_DATE_SETTINGS opens the system screen where the
                                    // device date and time are set, so the dialog itself changes
                                    // nothing.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                                    startActivity(intent);
                                }
                            }
                    )
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismiss();
                                }
                            }
                    )
                    .create();
        }
    }
}

/*
 * A dialog fragment created through an argument-less newInstance. Its message and title both come
 * from string resources, so the text follows the device locale.
 */
package ch.ralratec.schulbus.gui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import ch.ralratec.schulbus.R;

/**
 * Informs the user that a general error occurred; OK only closes the dialog.
 */
public class AlertGeneralError extends DialogFragment {

    public static AlertGeneralError newInstance() {
        return new AlertGeneralError();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is rebuilt here whenever the fragment creates it. OK calls the fragment's
        // dismiss, so the fragment is removed together with its dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.alert_general_error))
                .setTitle(getString(R.string.alert_general_error_title))
                .setIcon(R.drawable.alert_dialog_icon)
                .setCancelable(true)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                            }
                        }
                )
                .create();
    }
}

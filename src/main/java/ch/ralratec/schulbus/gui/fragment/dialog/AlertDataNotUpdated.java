/*
 * A dialog fragment created through an argument-less newInstance, so it always shows the same
 * message and title. onCreateDialog builds the dialog with AlertDialog.Builder each time the
 * fragment needs it.
 */
package ch.ralratec.schulbus.gui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.stuff.Constants;

/**
 * Informs the user that the data could not be updated with the web service; OK only closes the
 * dialog.
 */
public class AlertDataNotUpdated extends DialogFragment {

    public static AlertDataNotUpdated newInstance() {
        return new AlertDataNotUpdated();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Because the dialog is built here, it is recreated along with the fragment after a
        // configuration change. setCancelable(true) lets the back key close it as well as OK.
        return new AlertDialog.Builder(getActivity())
                .setMessage(Constants.TEXT_DATA_NOT_UPDATED)
                .setTitle(getString(R.string.alert_data_not_updated_title))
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

/*
 * Asks for a password for one chosen driver, and when OK is pressed, hands the typed text and that
 * driver to a listener. newInstance stores the driver in the arguments and the listener in a
 * static field. onCreate then reads the driver back, onCreateDialog builds the input layout and
 * the two buttons, and onStart tints the buttons. Since the listener is not saved with the
 * fragment, updateListener lets another activity instance take over as the receiver.
 */
package ch.ralratec.schulbus.gui.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.gui.Driver;

    public class PasswordDialog extends  DialogFragment {

        /**
         * Static, so it is shared by all instances; updateListener can repoint it to a new
         * activity, and ActivityLogin.onPause clears it so no paused or destroyed activity is kept.
         */
        private static OnOKPressedListener mCallback;
        /**
         * The input field from the inflated layout. onCreateDialog sets it, and the OK handler
         * reads it when the button is clicked.
         */
        private EditText et;
        /**
         * Read from the arguments in onCreate, so a recreated dialog still has it.
         */
        private Driver ausgewaehlterFahrer;

        public interface OnOKPressedListener {
            void onOKPressed(String inputText, Driver ausgewaehlterFahrer);
        }

        public static PasswordDialog newInstance(OnOKPressedListener mCallback, Driver ausgewaehlterFahrer) {
            PasswordDialog frag = new PasswordDialog();
            frag.initialize(mCallback, ausgewaehlterFahrer);

            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This casts back the value that initialize stored. Driver has to be Serializable for
            // putSerializable to accept it.
            ausgewaehlterFahrer = (Driver) getArguments().getSerializable("driver");
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
            View view = inflater.inflate(R.layout.dialog_password_entry, null);
            this.et = (EditText) view.findViewById(R.id.password_edit);

            // Build the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.alert_dialog_icon);
            builder.setTitle(R.string.alert_dialog_text_entry);
            builder.setView(view);
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The text is read at click time, so whatever the field holds then, an
                            // empty string included, goes to the listener. The dialog then closes,
                            // as AlertDialog buttons do by default.
                            String s = et.getText().toString();
                            mCallback.onOKPressed(s, ausgewaehlterFahrer);
                        }
                    }
            ).setNegativeButton(R.string.alert_dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        // Does nothing itself; the button press alone closes the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
            return builder.create();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onStart() {
            // The buttons exist only after super.onStart has shown the dialog, so the tinting must
            // follow it.
            super.onStart();
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(),  R.color.accent));
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(),  R.color.accent));

        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

        /**
         * Erzeutgt die Verbindung zur aufrufenden Activity. Activity muss "OnOKPressedListener" implementieren
         * ansonsten wird eine NPException geworfen.
         *
         * @param callback Instanz des Interfaces
         */
        public void initialize(OnOKPressedListener callback, Driver ausgewaehlterFahrer) {

            Bundle args = new Bundle();
            args.putSerializable("driver", ausgewaehlterFahrer);
            setArguments(args);

            PasswordDialog.mCallback = callback;
        }

        public static void updateListener (Activity callback){

            // Make sure the activity implements the callback interface
            try {
                // A failed cast is rethrown with the activity's toString in the message, so the
                // log names the class that lacks the interface.
                PasswordDialog.mCallback = (OnOKPressedListener) callback;
            } catch (ClassCastException e) {
                // The callback interface was not implemented by the activity.
                throw new ClassCastException(callback.toString() + " must implement OnOKPressedListener");
            }
        }
    }

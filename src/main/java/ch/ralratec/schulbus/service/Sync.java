/*
 * Runs one data synchronisation off the UI thread. onPreExecute shows the optional progress
 * dialog, and doInBackground picks the update method from the first parameter and turns a
 * DataNotUpdatedException into false. onPostExecute then closes the dialog and hands the result to
 * the optional listener. The constructors are the only place the listener and dialog are set, so
 * either may be null and both are checked before use.
 */
package ch.ralratec.schulbus.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.exception.DataNotUpdatedException;

/**
 * Synchronisiert die Daten mit dem Webservice im Hintergrund.
 * execute(true): updateDataOnClick (prüft das WLAN), execute(false): updateDataOnStart.
 * Das Resultat (true = Daten aktualisiert) geht an den Listener, ein ProgressDialog wird
 * während der Synchronisation angezeigt.
 */
public class Sync extends AsyncTask<Boolean, Void, Boolean> {

    private static final String TAG = "Sync";

    /**
     * Wird im UI-Thread benachrichtigt, wenn die Synchronisation beendet ist.
     */
    public interface OnTaskCompletedListner {
        void onTaskCompleted(Boolean success);
    }

    private final Context context;
    private OnTaskCompletedListner listener;
    private ProgressDialog dialog;

    public Sync(Context context) {
        this.context = context;
    }

    public Sync(OnTaskCompletedListner listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public Sync(OnTaskCompletedListner listener, Context context, ProgressDialog dialog) {
        this.listener = listener;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        try {
            // The first parameter must be supplied. Executing with no argument throws
            // ArrayIndexOutOfBoundsException, and a null Boolean throws when it is unboxed.
            if (params[0]) {
                BusinessImpl.getGeneralBusinessImpl(context).updateDataOnClick();
            } else {
                BusinessImpl.getGeneralBusinessImpl(context).updateDataOnStart();
            }
            return true;
        } catch (DataNotUpdatedException e) {
            Log.w(TAG, "Daten konnten nicht aktualisiert werden: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // isShowing avoids dismissing a dialog that is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}

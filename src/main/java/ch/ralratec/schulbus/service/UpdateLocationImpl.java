package ch.ralratec.schulbus.service;

import android.content.Context;

/**
 * Platzhalter für das Übermitteln des Standorts; bisher wird nur das Objekt erzeugt.
 */
public class UpdateLocationImpl {

    private final Context context;

    public UpdateLocationImpl(Context context) {
        this.context = context;
    }
}

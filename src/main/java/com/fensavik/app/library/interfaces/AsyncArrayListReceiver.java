package com.fensavik.app.library.interfaces;

import java.util.ArrayList;

/**
 * Receives a server answer as a list of models, on the UI thread.
 */
public interface AsyncArrayListReceiver {
    void onReceivedArrayList(ArrayList results);
}

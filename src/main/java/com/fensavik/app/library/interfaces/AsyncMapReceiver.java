package com.fensavik.app.library.interfaces;

import java.util.Map;

/**
 * Receives a server answer as text fields, on the UI thread.
 */
public interface AsyncMapReceiver {
    void onReceivedMap(Map<String, String> map);
}

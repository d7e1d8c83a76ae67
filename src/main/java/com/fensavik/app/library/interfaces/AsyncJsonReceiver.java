package com.fensavik.app.library.interfaces;

import org.json.JSONObject;

import java.util.Map;

/**
 * Receives a server answer as JSON objects by name, on the UI thread.
 */
public interface AsyncJsonReceiver {
    void onReceivedMap(Map<String, JSONObject> map);
}

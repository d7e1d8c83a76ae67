/*
 * Keeps the crew's background services running. Each start command starts the data sender and
 * geofence services and binds to the geofence service unless already bound. Once bound, it fetches
 * geofence coordinates through Retrofit and passes them to the geofence service. The bound flag
 * pairs the bind in onStartCommand with the unbind in onDestroy.
 */
package com.fensavik.app.library.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fensavik.app.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Started at a crew's login with the "Crew" extra: runs the data sender and the geofence service,
 * and hands the geofence service the properties' coordinates from the server. Stopping it stops
 * both.
 */
public class LocationMonitoringService extends Service {

    private static final String LOG_TAG = "LocationMonitoring";

    /**
     * True while bound to the geofence service, so repeated start commands bind only once and
     * onDestroy unbinds only when a bind was made.
     */
    private boolean bound = false;

    private final ServiceConnection geofenceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            final GeofenceForegroundService geofenceService = ((GeofenceForegroundService.LocalBinder) binder).getService();
            // The main executor runs the callbacks, so updateCoordinates is called on the main
            // thread.
            ApiService api = new Retrofit.Builder()
                    .baseUrl(getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(ContextCompat.getMainExecutor(LocationMonitoringService.this))
                    .build()
                    .create(ApiService.class);
            api.getCoordinates().enqueue(new Callback<List<Coordinate>>() {
                @Override
                public void onResponse(Call<List<Coordinate>> call, Response<List<Coordinate>> response) {
                    // A failed status or a null body leaves the geofence service's coordinates as
                    // they were; a good list is copied into an ArrayList before it is handed over.
                    if (response.isSuccessful() && response.body() != null) {
                        geofenceService.updateCoordinates(new ArrayList<Coordinate>(response.body()));
                    }
                }

                @Override
                public void onFailure(Call<List<Coordinate>> call, Throwable t) {
                    Log.e(LOG_TAG, "no coordinates: " + t);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; this service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts this sticky service, so the crew is
        // then logged as empty.
        Log.v(LOG_TAG, "monitoring crew " + (intent == null ? "" : intent.getStringExtra("Crew")));
        startService(new Intent(this, DataSenderService.class));
        startService(new Intent(this, GeofenceForegroundService.class));
        if (!bound) {
            // bindService returns false when no binding can be made, which leaves bound false so
            // that a later start command tries again.
            bound = bindService(new Intent(this, GeofenceForegroundService.class), geofenceConnection, Context.BIND_AUTO_CREATE);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (bound) {
            unbindService(geofenceConnection);
            bound = false;
        }
        stopService(new Intent(this, DataSenderService.class));
        stopService(new Intent(this, GeofenceForegroundService.class));
        super.onDestroy();
    }
}

/*
 * Background service that flushes queued time card data and asks the server for newly assigned
 * work orders, first five minutes after creation and then every five minutes. The reply arrives in
 * onReceivedMap. When "answer" is non-empty, it posts a notification that opens the work order
 * list limited to assigned items. Polling runs from onCreate until onDestroy removes the scheduled
 * runnable.
 */
package com.fensavik.app.library.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.modules.workorder.WorkorderListWithEditActivity;

import java.util.Map;

public class DataSenderService extends Service implements AsyncMapReceiver {

    private final String LOG_TAG = "DataSenderService";
    public static final String DATASENDER_ACTION = "com.example.android.sunshine.app.datasender";

    Intent intent;

    public DataSenderService() {
    }

    /**
     * Created on the thread that builds the service, the main thread, so each scheduled run starts
     * on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * 5 * 60 * 1000 = 300,000 ms, used both as the first delay and as the gap between runs.
     */
    private final long postTime = 5 * 60 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent(DATASENDER_ACTION);
        // Clearing first keeps only one pending run of the runnable.
        handler.removeCallbacks(onRunAfterSeconds);
        handler.postDelayed(onRunAfterSeconds, postTime);
    }

    private Runnable onRunAfterSeconds = new Runnable() {

        public void run() {

            TimeCardQueueHandler timeCardQueueHandler = new TimeCardQueueHandler(DataSenderService.this);
            timeCardQueueHandler.processDataSendingQueue();


            CallExternalDataUrls.getNewWorkorderNotifications(DataSenderService.this, DataSenderService.this);

            // Rescheduling comes after the work, so the next run starts five minutes after this
            // run's synchronous part finishes.
            handler.postDelayed(this, postTime);

        }
    };

    @Override
    public void onDestroy() {
        handler.removeCallbacks(onRunAfterSeconds);
        super.onDestroy();
    }

    @Override
    public void onReceivedMap(Map<String, String> data) {
        String answer = data.get("answer");

        Log.d(LOG_TAG, "FROM SERVICE MAP WORKORDER RECEIVED TEST NOTIFICATION " + answer);

        // The map must contain "answer"; a missing key gives null, and equals then throws.
        if (!answer.equals("")) {
            Intent workorderIntent = new Intent(DataSenderService.this, WorkorderListWithEditActivity.class);
            workorderIntent.putExtra("limitAssigned", true);
            // A request code taken from the current time gives each notification its own
            // PendingIntent instead of updating an earlier one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), workorderIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new Notification.Builder(this)
                    .setContentTitle("Work Order Notification.")
                    .setContentText("Work order assigned to you. Open Fensavik and view your workorders.")
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pendingIntent).build();
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            //Hide the notification after its selected
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The fixed id 0 replaces any earlier work order notification rather than stacking
            // them.
            manager.notify(0, notification);
        }
    }
}

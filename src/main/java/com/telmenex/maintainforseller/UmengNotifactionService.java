/*
 * Receives push messages, parses the "body" extra into a UMessage and posts a system notification
 * only for messages whose display type is "notification". The extra "jsonContent" of such a
 * message must also have type 4. Any parse or lookup failure is caught and logged.
 */
package com.telmenex.maintainforseller;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telmenex.logex.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import org.json.JSONObject;

public class UmengNotifactionService extends UmengBaseIntentService {

    private static final String TAG = UmengNotifactionService.class.getName();

    /**
     * Only jsonContent messages with this type value produce a notification.
     */
    private static final int NOTIFICATION_TYPE_MAINTENANCE = 4;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        try {
            String message = intent.getStringExtra("body");
            // A missing or malformed body fails here and is handled by the catch below.
            UMessage msg = new UMessage(new JSONObject(message));
            //展开通知
            if ("notification".equals(msg.display_type)) {
                NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Log.i(TAG, msg.extra.toString()) ;
                JSONObject jsonContent = new JSONObject(msg.extra.get("jsonContent"));
                // optInt falls back to -1, so a missing type never matches.
                if (jsonContent.optInt("type", -1) == NOTIFICATION_TYPE_MAINTENANCE) {
                    Notification notification = new NotificationCompat.Builder(this)
                            .setAutoCancel(true)
                            .setSmallIcon(R.mipmap.launcher)
                            .setTicker(msg.ticker)
                            .setContentTitle(msg.title)
                            .setContentText(msg.text)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .build();
                    // A random id usually gives each message its own entry. A repeated id replaces
                    // the earlier notification.
                    mNM.notify(new Random().nextInt(), notification);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached for any failure in parsing, in the extras lookup or in building the
            // notification.
            Log.e(TAG , "is target class or notice icon id set?");
        }
    }
}

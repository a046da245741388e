/*
 * Feeds three push messages to UmengNotifactionService and checks that exactly one notification
 * results, carrying the message's ticker, title and text. push builds a JSON body with a display
 * type and an extra whose jsonContent holds a type. It then runs the service on that body on the
 * test thread.
 */
package com.telmenex.maintainforseller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UmengNotifactionServiceTest {

    private static void push(String displayType, int type) throws Exception {
        JSONObject message = new JSONObject().put("display_type", displayType)
                .put("ticker", "新维修单").put("title", "维修").put("text", "订单 42 待处理")
                .put("extra", new JSONObject().put("jsonContent", new JSONObject().put("type", type).toString()));
        // The message travels as the body extra. create() then handleIntent() passes the intent to
        // onMessage before push returns.
        Robolectric.buildIntentService(UmengNotifactionService.class, new Intent().putExtra("body", message.toString()))
                .create().handleIntent();
    }

    @Test
    public void maintenanceMessageIsNotified() throws Exception {
        // Only display type notification with type 4 should notify. Type 3 and display type custom
        // each give none, so the count below is 1.
        push("notification", 4);
        push("notification", 3);
        push("custom", 4);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        // tickerText is checked on the Notification itself. Title and text come from the shadow.
        assertEquals("新维修单", notification.tickerText.toString());
        assertEquals("维修", shadowOf(notification).getContentTitle().toString());
        assertEquals("订单 42 待处理", shadowOf(notification).getContentText().toString());
    }
}

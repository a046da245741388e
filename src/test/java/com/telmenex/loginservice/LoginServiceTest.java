/*
 * Drives LoginService and LoginServiceV2 end to end against a local BackendServer that is started
 * once for the class. Calls to the service only queue an intent. Each test then calls
 * runStartedServices, which runs every queued IntentService on the test thread and idles the main
 * looper. That delivers local broadcasts to the receiver registered in listen, which appends them
 * to broadcasts. Users are compared by their parceled bytes because User does not override equals.
 * runStartedServices and parcel are also used by LoginActivityTest.
 */
package com.telmenex.loginservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import backend.BackendServer;
import com.telmenex.constant.Constant;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {
    /**
     * Shared by all tests in the class: started in startBackend and stopped in stopBackend.
     */
    private static BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Receives each delivered broadcast in order. JUnit makes a new test instance per test, so
     * each test starts with an empty list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
    }

    /** Runs each service that the app asked for, as the system would (its intent parceled), and delivers what it broadcast. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent started;
        // getNextStartedService removes the intent it returns. The loop polls again after each
        // run, so services started while another one runs are handled too.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Parcel parcel = Parcel.obtain();
            // The round trip through a Parcel rebuilds any User extra with its CREATOR. Any
            // mismatch between writeToParcel and the Parcel constructor shows up here.
            started.writeToParcel(parcel, 0);
            // Rewind before reading back. Without this, createFromParcel would start reading after
            // the written data.
            parcel.setDataPosition(0);
            Intent intent = Intent.CREATOR.createFromParcel(parcel);
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            // create() then handleIntent() runs onHandleIntent on this thread, so the service's
            // work, including its HTTP call, finishes before the next loop pass.
            Robolectric.buildIntentService(service, intent).create().handleIntent();
        }
        // LocalBroadcastManager delivers through the main looper, so broadcasts reach the receiver
        // only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Serializes a User to bytes. Two users give equal bytes only when every field matches in
     * writeToParcel's order, which makes this the equality check.
     */
    static byte[] parcel(User user) {
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Before
    public void listen() {
        // One receiver listens for both actions. Tests tell the broadcasts apart by getAction or
        // by their position in broadcasts.
        IntentFilter filter = new IntentFilter(LoginService.BROADCAST_LOGIN_RESULT);
        filter.addAction(LoginService.BROADCAST_USER_INFO);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private Intent login() throws Exception {
        LoginService.login(context, "seller", "secret", "");
        runStartedServices();
        // Removes and returns the last broadcast. If login sent only one, the list is then empty
        // and later get(0) calls see only what came after the login.
        return broadcasts.remove(broadcasts.size() - 1);
    }

    @Test
    public void loginBroadcastsTicketUserAndServer() throws Exception {
        Intent result = login();
        assertEquals(LoginService.RESULT_CODE.OK, result.getSerializableExtra(LoginService.EXTRA_RESULT_CODE));
        Bundle bundle = result.getBundleExtra(LoginService.EXTRA_BUNDLE);
        // The ticket must be exactly 32 lowercase hex characters.
        assertTrue(bundle.getString(LoginService.EXTRA_TICKET_TOKEN).matches("[0-9a-f]{32}"));
        assertEquals("seller", bundle.getString(LoginService.EXTRA_USERNAME));
        assertEquals("secret", bundle.getString(LoginService.EXTRA_PASSWORD));
        User expected = new User();
        expected.setId(7);
        expected.setUsername("seller");
        expected.setPassword("secret");
        expected.setName("张三");
        expected.setType(1);
        // Every field not set on expected must be null or 0 in the received user, such as
        // nickname, picture, phone and gender.
        assertArrayEquals(parcel(expected), parcel((User) bundle.getParcelable(LoginService.EXTRA_USER)));
        // ip and port are read from the intent itself, not from the bundle.
        assertEquals("127.0.0.1", result.getStringExtra("ip"));
        assertEquals(443, result.getIntExtra("port", 0));
    }

    @Test
    public void getUserInfoBroadcastsTheTicketsUser() throws Exception {
        String ticket = login().getBundleExtra(LoginService.EXTRA_BUNDLE).getString(LoginService.EXTRA_TICKET_TOKEN);
        LoginService.getUserInfo(context, ticket);
        runStartedServices();
        Intent info = broadcasts.get(0);
        assertEquals(LoginService.BROADCAST_USER_INFO, info.getAction());
        // The user in the info broadcast carries profile fields only. Its id, username, password
        // and type must stay unset.
        User expected = new User();
        expected.setName("张三");
        expected.setNickName("小张");
        expected.setHeadPicUrl("http://app.service.example/head/7.png");
        expected.setPhone("13800000000");
        expected.setGender(User.GENDER.女);
        assertArrayEquals(parcel(expected), parcel((User) info.getParcelableExtra(LoginService.EXTRA_USER)));

        LoginService.getUserInfo(context, "unknown");
        runStartedServices();
        // After login() removed its broadcast, the info broadcast is the only entry. The size
        // staying at 1 means the unknown ticket sent no broadcast at all.
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void qqLoginBroadcastsTicketAndUser() throws Exception {
        User user = new User();
        user.setNickName("QQ用户");
        user.setHeadPicUrl("http://q.example/1.png");
        user.setGender(User.GENDER.男);
        LoginService.qqLogin(context, user, "openid-1");
        runStartedServices();
        Intent result = broadcasts.get(0);
        assertEquals(LoginService.RESULT_CODE.OK, result.getSerializableExtra(LoginService.EXTRA_RESULT_CODE));
        Bundle bundle = result.getBundleExtra(LoginService.EXTRA_BUNDLE);
        assertTrue(bundle.getString(LoginService.EXTRA_TICKET_TOKEN).matches("[0-9a-f]{32}"));
        // The returned user must match the one passed to qqLogin, field for field.
        assertArrayEquals(parcel(user), parcel((User) bundle.getParcelable(LoginService.EXTRA_USER)));
    }

    @Test
    public void qqLoginBroadcastsFailureWhenItCannotAsk() throws Exception {
        LoginService.qqLogin(context, new User(), "openid-2"); // no gender to send
        runStartedServices();
        // A failed request must still broadcast a result, with FAIL as its code.
        assertEquals(LoginService.RESULT_CODE.FAIL, broadcasts.get(0).getSerializableExtra(LoginService.EXTRA_RESULT_CODE));
    }

    @Test
    public void loginServiceV2CallsBackOnceAnswered() throws Exception {
        // A one-element array lets the anonymous listener change the flag, which a captured final
        // boolean could not.
        final boolean[] answered = {false};
        LoginServiceV2.login(context, Constant.HTTP_SERVER_URL + "/api/userinfo/", "test", new LoginServiceV2.OnLoginResultListener() {
            @Override
            public void onResult() {
                answered[0] = true;
            }
        });
        // Waits up to about 5 s (500 rounds of 10 ms). Each round idles the main looper so a
        // callback posted there can run, and the loop stops as soon as answered is set.
        for (int i = 0; i < 500 && !answered[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered[0]);
    }
}

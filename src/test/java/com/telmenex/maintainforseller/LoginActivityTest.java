/*
 * Drives LoginActivity through its UI against a local BackendServer. typeAndLogin fills in the
 * username and password and clicks the button found by its label. It checks that a progress dialog
 * shows, runs the queued login service through LoginServiceTest.runStartedServices, then checks
 * that the dialog has closed. A good login must open WebViewActivity on the order page with the
 * ticket as a cookie header, finish the login screen, and keep the username but not the password.
 * A wrong password must toast the backend's message and stay on the screen.
 */
package com.telmenex.maintainforseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import backend.BackendServer;
import com.telmenex.loginservice.LoginServiceTest;
import com.telmenex.webview.WebViewActivity;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
    }

    private static LoginActivity typeAndLogin(String username, String password) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled in.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        username(activity).setText(username);
        password(activity).setText(password);
        ArrayList<View> buttons = new ArrayList<>();
        // The button is found by its visible text, not by id. buttons.get(0) needs at least one
        // view showing that text.
        activity.getWindow().getDecorView().findViewsWithText(buttons, activity.getString(R.string.maintainforseller_activity_login_login), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // The dialog is read right after the click, so the latest dialog is the one the click
        // opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The dialog must be closed only after the queued service has run and its broadcast has
        // been delivered.
        LoginServiceTest.runStartedServices();
        assertFalse(progress.isShowing());
        return activity;
    }

    private static EditText username(LoginActivity activity) {
        return (EditText) activity.findViewById(R.id.maintainforseller_activity_login_et_username);
    }

    private static EditText password(LoginActivity activity) {
        return (EditText) activity.findViewById(R.id.maintainforseller_activity_login_et_password);
    }

    @Test
    public void loginOpensOrderPageWithTicketAndRemembersUsernameOnly() throws Exception {
        LoginActivity activity = typeAndLogin("seller", "secret");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The activity is built from the intent the login screen sent, so the WebView receives
        // exactly those URL and header extras.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        ViewGroup body = (ViewGroup) page.findViewById(com.telmenex.navigationbar.R.id.activity_header_body_container_body);
        WebView webView = (WebView) body.getChildAt(0);
        assertEquals("https://app.vendor.example/maintain/wap/order/router/", shadowOf(webView).getLastLoadedUrl());
        // The cookie header must be exactly ticket= followed by 32 lowercase hex characters.
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().get("cookie").matches("ticket=[0-9a-f]{32}"));
        assertTrue(activity.isFinishing());

        // A fresh LoginActivity in the same test must show the username the first one saved.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("seller", username(again).getText().toString());
        // Only the activity's own preferences file is checked for a password key.
        assertFalse(again.getPreferences(Context.MODE_PRIVATE).contains("password"));
    }

    @Test
    public void wrongPasswordToastsBackendsMessage() throws Exception {
        LoginActivity activity = typeAndLogin("seller", "wrong");
        // The expected text is the backend's reply for a wrong password, not an app string
        // resource.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // Null means the failed login started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}

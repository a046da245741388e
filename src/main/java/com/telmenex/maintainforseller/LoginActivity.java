/*
 * Signs a seller in. login() shows a progress dialog and hands the typed credentials to
 * LoginService. The outcome comes back as a local broadcast, which LoginResultReceiver handles
 * only while the activity is resumed. On success it keeps the username in this activity's
 * preferences, drops any stored password, registers the username as a push alias in the
 * background, opens a web view carrying a cookie header and finishes. On failure it shows the
 * message the service sent.
 */
package com.telmenex.maintainforseller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telmenex.loginservice.LoginService;
import com.telmenex.loginservice.User;
import com.telmenex.webview.WebViewActivity;
import com.umeng.message.PushAgent;

import java.util.HashMap;

public class LoginActivity extends Activity {

    public static final String TAG = LoginActivity.class.getName();

    private EditText etUsername;

    private EditText etPassword;

    /**
     * Set only on a successful login, from the result bundle, and used to build the cookie header.
     */
    private String ticketToken;

    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private ProgressDialog progressDialog;

    private LoginResultReceiver receiver;

    /**
     * Obtained in onCreate; AddAliasTask later uses it off the main thread.
     */
    private PushAgent mPushAgent ;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintainforseller_activity_login);

        // 初始化 PushAgent 实例
        mPushAgent = PushAgent.getInstance(this);
        // Incoming push messages are routed to UmengNotifactionService.onMessage.
        mPushAgent.enable();
        mPushAgent.setPushIntentServiceClass(UmengNotifactionService.class);

        etUsername = (EditText) findViewById(R.id.maintainforseller_activity_login_et_username);
        etPassword = (EditText) findViewById(R.id.maintainforseller_activity_login_et_password);
        // Both fields default to empty on first run. The password field is filled only if a value
        // is still stored, because a successful login removes it.
        etUsername.setText(getPreferences(MODE_PRIVATE).getString("username", ""));
        etPassword.setText(getPreferences(MODE_PRIVATE).getString("password", ""));
    }

    @SuppressWarnings("unused")
    public void login(View view) {
        Log.i(TAG, etUsername.getText().toString());
        showProgressDialog("登录中...");
        LoginService.login(this, etUsername.getText().toString(), etPassword.getText().toString(), "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册广播
        if (receiver == null) {
            receiver = new LoginResultReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginService.BROADCAST_LOGIN_RESULT);
        // Registering here and unregistering in onPause means a result sent while the activity is
        // paused is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open dialog from outliving its activity's window.
        dismissProgressDialog();
    }

    private class LoginResultReceiver extends BroadcastReceiver {

        @SuppressWarnings("unused")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case LoginService.BROADCAST_LOGIN_RESULT:
                    // Any code other than OK, including a missing extra, takes the failure branch.
                    LoginService.RESULT_CODE result_code =
                            (LoginService.RESULT_CODE) intent.getSerializableExtra
                                    (LoginService.EXTRA_RESULT_CODE);
                    // Dismissed before branching, so both outcomes clear the dialog.
                    LoginActivity.this.dismissProgressDialog();
                    if (result_code == LoginService.RESULT_CODE.OK) {
                        Bundle bundle = intent.getBundleExtra(LoginService.EXTRA_BUNDLE);
                        User user = bundle.getParcelable(LoginService.EXTRA_USER);
                        // The username saved is the typed one. The alias below uses the User
                        // returned by the service.
                        LoginActivity.this.getPreferences(MODE_PRIVATE).edit()
                                .putString("username", etUsername.getText().toString())
                                .remove("password")
                                .commit();
                        ticketToken = bundle.getString(LoginService.EXTRA_TICKET_TOKEN);
                        HashMap<String, String> header = new HashMap<>();
                        // For example, a token "abc" gives the header value "ticket=abc".
                        header.put("cookie", "ticket=" + ticketToken);
                        // addAlias runs in doInBackground, keeping it off the main thread.
                        new AddAliasTask(user.getUsername()).execute();
                        WebViewActivity.startWithUrlAndHeaders(LoginActivity.this, "https://app.vendor.example/maintain/wap/order/router/", header, false);
                        // Finishing means Back from the web view does not return to this screen.
                        LoginActivity.this.finish();
                    } else {
                        String msg = intent.getStringExtra(LoginService.EXTRA_RESULT_MSG);
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    private void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog was created or it is already hidden.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    class AddAliasTask extends AsyncTask<Void, Void , Boolean> {

        String alias;

        public AddAliasTask(String aliasString) {
            super();
            alias = aliasString;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Starts false, so an exception from addAlias also yields false.
            Boolean result = false;
            try {
                result = mPushAgent.addAlias(alias, "USER_NAME");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Boolean.TRUE.equals also treats a null result as failure.
            if(Boolean.TRUE.equals(aBoolean)) {
                com.telmenex.logex.Log.i(TAG, "alias was set successfully.");
            }
        }
    }



}

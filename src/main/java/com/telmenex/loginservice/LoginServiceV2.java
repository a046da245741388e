package com.telmenex.loginservice;

import android.content.Context;

public class LoginServiceV2 {
    public static void login(Context context, String url, String requestTag, OnLoginResultListener onLoginResult) {

    }

    public static interface OnLoginResultListener {
        void onResult();
    }
}

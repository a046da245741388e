/*
 * Sends a login GET request to a caller-given URL through Volley, using one static RequestQueue
 * built lazily from the application context on the first call. The listener's onResult takes no
 * arguments and is called for both a response and an error, so the caller learns only that the
 * request finished. The request tag lets the caller find the request in the shared queue, for
 * example to cancel it.
 */
package com.telmenex.loginservice;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class LoginServiceV2 {
    private static RequestQueue requestQueue;

    public static void login(Context context, String url, String requestTag, final OnLoginResultListener onLoginResult) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onLoginResult.onResult();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoginResult.onResult();
            }
        });
        request.setTag(requestTag);
        // Using the application context means the shared queue does not keep an Activity alive.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }

    public static interface OnLoginResultListener {
        void onResult();
    }
}

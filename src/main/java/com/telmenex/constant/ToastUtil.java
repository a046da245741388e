/*
 * Shows Android toasts. A null context makes both methods do nothing, and the message goes through
 * Util.nullToDefault before display. showShortToast delegates to showToast with LENGTH_SHORT.
 */
package com.telmenex.constant;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 显示一个浮动小吐司
     * @param duration {@link android.widget.Toast#LENGTH_SHORT LENGTH_SHORT} or
     *                 {@link android.widget.Toast#LENGTH_LONG LENGTH_LONG}
     */
    public static void showToast(Context ctx, String msg, int duration) {
        if (ctx != null) {
            msg = Util.nullToDefault(msg);
            Toast.makeText(ctx, msg, duration).show();
        }
    }

    /**
     * 显示一个浮动小吐司{@link android.widget.Toast#LENGTH_SHORT LENGTH_SHORT}
     */
    public static void showShortToast(Context ctx, String msg) {
        showToast(ctx, msg, Toast.LENGTH_SHORT);
    }
}

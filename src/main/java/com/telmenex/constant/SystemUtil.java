/*
 * Gives the top of the window's visible display frame as the status-bar height, or 0 when the view
 * is null.
 */
package com.telmenex.constant;

import android.graphics.Rect;
import android.view.View;

public class SystemUtil {
    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(View view)
    {
        if (view == null)
        {
            return 0;
        }
        else
        {
            Rect rect = new Rect();
            view.getWindowVisibleDisplayFrame(rect);
            return rect.top;
        }
    }
}

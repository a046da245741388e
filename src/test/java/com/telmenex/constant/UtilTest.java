/*
 * Checks the shared helpers in one Robolectric test. It covers the toast text, including null
 * shown as empty, and the date and temp-file name formats, matched by regex because they depend on
 * the clock. It also covers array and list conversions with their null passthrough, a zero status
 * bar height for a null context, and the MD5 of "abc" against a fixed digest.
 */
package com.telmenex.constant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void utilities() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ToastUtil.showShortToast(context, "已保存");
        // ShadowToast records the text of the most recent toast, so each assert reads the toast
        // just shown.
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        ToastUtil.showShortToast(context, null);
        assertEquals("", ShadowToast.getTextOfLatestToast());

        assertTrue(DateTimeUtil.getNowMinuteString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertTrue(DateTimeUtil.getNowDateString().matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(FileUtil.getTempFileName(".jpg").matches("\\d+\\.jpg"));
        // A null suffix must give digits only, with no "null" text appended.
        assertTrue(FileUtil.getTempFileName(null).matches("\\d+"));

        ConverterUtil<String> strings = new ConverterUtil<>(String.class);
        String[] array = {"a", "b", "c"};
        assertEquals(Arrays.asList(array), strings.array2ArrayList(array));
        assertArrayEquals(array, strings.arrayList2Array(new ArrayList<>(Arrays.asList(array))));
        Bundle first = new Bundle();
        Bundle second = new Bundle();
        // Bundle is a Parcelable, so it serves as the element type. Bundle does not override
        // equals, so the same two instances must come back in the same order.
        Bundle[] bundles = new ConverterUtil<>(Bundle.class).praseParcelableArray(new Parcelable[]{first, second});
        assertArrayEquals(new Bundle[]{first, second}, bundles);
        assertNull(strings.array2ArrayList(null));
        assertNull(strings.arrayList2Array(null));
        assertNull(strings.praseParcelableArray(null));

        // A null context must give 0 rather than throw.
        assertEquals(0, SystemUtil.getStatusBarHeight(null));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptionUtil.MD5("abc"));
    }
}

/*
 * Checks NavigationActivity's Back handling and its header bar. BackFragment counts Back presses
 * and returns consume, so the test decides whether a press is swallowed. With consume true, a
 * hardware Back must reach the fragment and keep the activity open. With consume false, the bar's
 * Back button must reach the fragment again and finish the activity. A recreated activity must
 * still hold exactly one view in its header.
 */
package com.telmenex.navigationbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telmenex.navigationbar.base.NavigationActivity;
import com.telmenex.navigationbar.base.NavigationFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    public static class BackFragment extends NavigationFragment {
        boolean consume = true;
        int backPresses;

        @Override
        public boolean onBackPressed() {
            backPresses++;
            return consume;
        }
    }

    @Test
    public void backGoesToSelectedFragmentFirst() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        BackFragment fragment = new BackFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.activity_header_body_container_body, fragment).commit();
        // Runs the commit now, so the fragment is attached before Back is sent.
        activity.getSupportFragmentManager().executePendingTransactions();

        // Down then up: Back is acted on when a tracked key press is released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, fragment.backPresses);
        // The activity must not be finishing, which shows the fragment's true result stopped the
        // default Back.
        assertFalse(activity.isFinishing());

        fragment.consume = false;
        ArrayList<View> buttons = new ArrayList<>();
        // The bar is found through its fragment tag, then the button by its text.
        activity.getSupportFragmentManager().findFragmentByTag(NavigationBarFragment.TAG).getView()
                .findViewsWithText(buttons, activity.getString(R.string.navigation_bar_back), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertEquals(2, fragment.backPresses);
        // With false returned, the press falls through to the default Back, which finishes the
        // activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityKeepsOneNavigationBar() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().recreate().get();
        // Exactly one child: recreating must not add a second bar to the header container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.activity_header_body_container_header)).getChildCount());
    }
}

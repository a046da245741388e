/*
 * Base for navigation fragments; adds nothing to BackPressHandleFragment.
 */
package com.telmenex.navigationbar.base;

import com.telmenex.navigationbar.back.BackPressHandleFragment;

public abstract class NavigationFragment extends BackPressHandleFragment {
}

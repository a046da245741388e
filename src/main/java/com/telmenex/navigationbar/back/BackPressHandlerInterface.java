/*
 * Contract for an activity that tracks the selected back-press fragment.
 */
package com.telmenex.navigationbar.back;

public interface BackPressHandlerInterface {

    public void setSelectedFragment(BackPressHandleFragment selectedFragment);

}

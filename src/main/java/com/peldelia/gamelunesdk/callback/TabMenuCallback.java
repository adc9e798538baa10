package com.peldelia.gamelunesdk.callback;

/**
 * Implemented by the user center so its fragments can show or hide the tabs.
 */
public interface TabMenuCallback {

    /**
     * visibility is View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    void tabMenuVisibility(int visibility);
}

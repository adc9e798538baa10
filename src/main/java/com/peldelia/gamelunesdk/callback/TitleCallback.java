package com.peldelia.gamelunesdk.callback;

/**
 * Implemented by the login screen so its fragments can set or hide the title bar.
 */
public interface TitleCallback {

    void changeTitleCallback(int titleId);

    void setVisibilityTitleView();
}

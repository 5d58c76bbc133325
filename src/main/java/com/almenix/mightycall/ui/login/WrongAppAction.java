/*
 * Two actions for the wrong-app prompt: clicking close or clicking the app.
 */
package com.almenix.mightycall.ui.login;

public enum WrongAppAction {
    CLICK_CLOSE,
    CLICK_APP
}

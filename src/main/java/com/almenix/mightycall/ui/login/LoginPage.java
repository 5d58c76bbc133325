/*
 * Three login screen pages: login, recovery and environment.
 */
package com.almenix.mightycall.ui.login;

public enum LoginPage {
    LOGIN,
    RECOVERY,
    ENVIRONMENT
}

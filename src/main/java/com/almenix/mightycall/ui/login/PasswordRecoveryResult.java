/*
 * Five outcomes a password recovery attempt can report, from success to other.
 */
package com.almenix.mightycall.ui.login;

public enum PasswordRecoveryResult {
    SUCCESS,
    NETWORK_ERROR,
    NONEXISTING_EMAIL,
    WRONG_EMAIL_FORMAT,
    OTHER
}

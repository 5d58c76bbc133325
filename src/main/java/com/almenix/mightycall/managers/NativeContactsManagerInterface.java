/*
 * Declares a lookup of a display name from a phone number.
 */
package com.almenix.mightycall.managers;

public interface NativeContactsManagerInterface {
    String getDisplayNameByPhone(String phoneNumber);
}

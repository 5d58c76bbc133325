/*
 * Compile-time switches for environment selection and GCM, plus a page size of 15.
 */
package com.almenix.mightycall;

public class MightyCallSettings {


    public static final boolean ENABLE_ENV_SELECTION = false;

    public static final boolean ENABLE_GCM = true;


    public static final int PAGE_SIZE = 15;

}

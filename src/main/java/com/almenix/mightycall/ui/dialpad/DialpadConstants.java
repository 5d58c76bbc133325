/*
 * Singleton holder for dialpad string constants: three call method codes and two tags for entering
 * from a call transfer or consult.
 */
package com.almenix.mightycall.ui.dialpad;

public final class DialpadConstants {

    public static final int $stable = 0;

    public static final DialpadConstants INSTANCE = new DialpadConstants();
    
    /**
     * The method codes are strings, not ints, so they must be compared with equals.
     */
    public static final java.lang.String CALL_IP_METHOD = "2";
    
    public static final java.lang.String CALL_SIM_METHOD = "1";
    
    public static final java.lang.String CALL_MIX_METHOD = "0";
    
    public static final java.lang.String FROM_CALL_TRANSFER = "FROM_CALL_TRANSFER";
    
    public static final java.lang.String FROM_CALL_CONSULT = "FROM_CALL_CONSULT";
    
    private DialpadConstants() {
        super();
    }
}

/*
 * Holds emoji text constants written as UTF-16 surrogate escape sequences, so String.length()
 * counts code units rather than visible symbols.
 */
package com.almenix.mightycall.ui.dialpad.numberentry;

public final class NumberEntryConstKt {
    
    public static final java.lang.String agentEmoji = "\ud83d\udc68\u200d\ud83d\ude80";
    
    public static final java.lang.String globeEmoji = "\ud83c\udf0e";
    
    public static final java.lang.String usFlagEmoji = "\ud83c\uddfa\ud83c\uddf8";
}

package com.almenix.mightycall.types;

/**
 * Marker interface for MightyCall data types.
 */
public interface MightyCallType {

}

/*
 * Empty marker interface with no methods; Message implements it.
 */
package com.almenix.mightycall.models.types;

public interface MightyCallType
{
}

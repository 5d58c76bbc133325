/*
 * Checks the number rules in StringExtKt: stripping to digits with or without '+', SIP stripping
 * that keeps '*' and '#', team extensions, North American and international numbers, service
 * codes, numeric input and masking for logs.
 */
package com.almenix.mightycall.util.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the dialpad, the texting screens and the contact search apply to typed numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneNumberRulesTest {

    @Test
    public void strippingKeepsDigitsAndByDefaultTheLeadingPlus() {
        assertEquals("+12125550199", StringExtKt.stripPhoneNumber("+1 (212) 555-0199"));
        // The true flag drops the '+' as well.
        assertEquals("12125550199", StringExtKt.stripPhoneNumber("+1 (212) 555-0199", true));
        // With no '+' to keep, the hyphens go and the digits stay.
        assertEquals("12125550199", StringExtKt.stripPhoneNumber("1-212-555-0199"));
        // SIP dialing keeps service codes.
        assertEquals("*72+12125550199#", StringExtKt.stripPhoneNumberForSIP("*72 +1 212 555 0199#"));
    }

    @Test
    public void shortNumbersWithoutPlusAreTeamExtensions() {
        // Three and four digits count as extensions; five digits, a leading '+' or the empty
        // string do not.
        assertTrue(StringExtKt.isInternalNumber("101"));
        assertTrue(StringExtKt.isInternalNumber("1234"));
        assertFalse(StringExtKt.isInternalNumber("12345"));
        assertFalse(StringExtKt.isInternalNumber("+101"));
        assertFalse(StringExtKt.isInternalNumber(""));
    }

    @Test
    public void textingIsOfferedForNorthAmericanNumbersOnly() {
        // Eleven digits starting with 1, with or without '+', and a bare ten-digit number count; a
        // +44 number and a five-digit one do not.
        assertTrue(StringExtKt.isUSNumber("+12125550199"));
        assertTrue(StringExtKt.isUSNumber("12125550199"));
        assertTrue(StringExtKt.isUSNumber("2125550199"));
        assertFalse(StringExtKt.isUSNumber("+442079460958"));
        assertFalse(StringExtKt.isUSNumber("12345"));
    }

    @Test
    public void internationalNumbersNeedPlusAndAKnownCountryCode() {
        // Spaces after the '+' are allowed; a number without '+' fails, and +999 fails because 999
        // is not a country code in use.
        assertTrue(StringExtKt.isInternationalNumber("+1 212 555 0199"));
        assertTrue(StringExtKt.isInternationalNumber("+44 20 7946 0958"));
        assertFalse(StringExtKt.isInternationalNumber("2125550199"));
        assertFalse(StringExtKt.isInternationalNumber("+999 123"));
    }

    @Test
    public void serviceCodesAndNumericInput() {
        // "*72" counts as a service code; a plain number does not.
        assertTrue(StringExtKt.isSpecialNumber("*72"));
        assertFalse(StringExtKt.isSpecialNumber("+12125550199"));
        // A number as the app shows it, '+' and separators, counts as numeric; a name does not.
        assertTrue(StringExtKt.isNumeric("+12125550199"));
        assertTrue(StringExtKt.isNumeric("+1 212-555-0199"));
        assertFalse(StringExtKt.isNumeric("John"));
    }

    @Test
    public void logsShowOnlyTheLastFourDigits() {
        // Every digit but the last four becomes '*', while '+', spaces, brackets and hyphens stay
        // put.
        assertEquals("+* (***) ***-0199", StringExtKt.maskPhoneNumber("+1 (212) 555-0199"));
        // null passes through as null.
        assertEquals(null, StringExtKt.maskPhoneNumber(null));
    }
}

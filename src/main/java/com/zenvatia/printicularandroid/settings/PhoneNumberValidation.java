package com.zenvatia.printicularandroid.settings;

import android.telephony.PhoneNumberUtils;

/**
 * Phone numbers as the checkout takes them.
 */
public class PhoneNumberValidation {
    /**
     * True for a number that is a valid phone number of the country (the same rules for every print
     * service).
     */
    public static boolean validate(int printServiceId, String isoCountryCode, String phone) {
        return PhoneNumberUtils.formatNumberToE164(phone, isoCountryCode) != null;
    }

    /**
     * The digits (and a leading +) of the number, without spaces, dashes or brackets.
     */
    public static String normalizeNumber(String phone) {
        return PhoneNumberUtils.normalizeNumber(phone);
    }
}

// Stands in for the Stripe Android SDK's card (not served): the details typed in, checked as Stripe checks them.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private String addressZip;

    private Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public static Card create(String number, Integer expMonth, Integer expYear, String cvc) {
        return new Card(number, expMonth, expYear, cvc);
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    public String getLast4() {
        return number.substring(Math.max(0, number.length() - 4));
    }

    /** A Luhn-valid number of 12 to 19 digits, a month not past and a CVC of 3 or 4 digits. */
    public boolean validateCard() {
        // Any card passes here with a 3- or 4-digit CVC and any length from 12 to 19 digits.
        // Stripe's check depends on the card brand, such as a 4-digit CVC for American Express.
        if (!number.matches("\\d{12,19}") || cvc == null || !cvc.matches("\\d{3,4}") || expMonth == null || expYear == null
                || expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        if (expYear * 12 + expMonth < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }
}

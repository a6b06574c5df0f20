package com.zenvatia.printicularandroid.service.ipapi;

/**
 * Where an IP address is: its country's ISO code.
 */
public class IPToLocation {
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}

// Stands in for com.mukesh.countrypicker (not served): the countries java.util.Locale knows, named in the default locale.
package com.mukesh.countrypicker;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Holds only a code and a name, unlike the library's Country, which also carries a dial code and a
 * flag.
 */
public class Country {
    private final String code;
    private final String name;

    private Country(String code) {
        this.code = code;
        this.name = new Locale("", code).getDisplayCountry();
    }

    public static List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(code));
        }
        return countries;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public static class NameComparator implements Comparator<Country> {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Country a, Country b) {
            return collator.compare(a.getName(), b.getName());
        }
    }
}

/*
 * Holds a country's name, phone code and country code; the name has no getter.
 */
package com.quavidor.shakti.model;

public class CountryCode {

    private String countryName, phoneCode, countryCode;

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}

/*
 * Holds a contact's location as strings: latitude, longitude, country code, zip, city, address,
 * state and a location URI. Jackson reads it from and writes it to JSON. The JsonProperty names
 * bind lower-case JSON keys to the capitalised fields, and ignoreUnknown lets extra keys in the
 * input pass without error.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationJDO {
    /**
     * ContactID and LocationUri carry no JsonProperty, so Jackson reaches them only through their
     * getter and setter names.
     */
    String ContactID;
    @JsonProperty("latitude")
    String Latitude;
    /**
     * Bound to the JSON key "longitude"; code elsewhere reaches it through getLogitude and
     * setLogitude.
     */
    @JsonProperty("longitude")
    String Logitude;
    @JsonProperty("countryCode")
    String CountryCode;
    @JsonProperty("zip")
    String Zip;
    @JsonProperty("city")
    String City;
    @JsonProperty("address")
    String Address;
    @JsonProperty("state")
    String State;
    String LocationUri;

    public String getLogitude() {
        return Logitude;
    }

    public void setLogitude(String logitude) {
        Logitude = logitude;
    }

    public String getContactID() {
        return ContactID;
    }

    public void setContactID(String contactID) {
        ContactID = contactID;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getZip() {
        return Zip;
    }

    public void setZip(String zip) {
        Zip = zip;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getLocationUri() {
        return LocationUri;
    }

    public void setLocationUri(String locationUri) {
        LocationUri = locationUri;
    }
}

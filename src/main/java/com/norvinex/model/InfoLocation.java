/*
 * Gson model of one club in the chain's location list: its id, name and phone, plus a nested
 * postal address. All fields are filled only by Gson and are read-only afterwards.
 */
package com.norvinex.model;

import com.google.gson.annotations.SerializedName;

public class InfoLocation {
    @SerializedName("Id")
    private Integer id;
    @SerializedName("LocationName")
    private String locationName;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("Address")
    private Address address;

    public Integer getId() {
        return id;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getPhone() {
        return phone;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Maps the JSON object under the Address key; getAddress returns null when the answer has
     * none.
     */
    public static class Address {
        @SerializedName("Street")
        private String street;
        @SerializedName("City")
        private String city;
        @SerializedName("StateProv")
        private String stateProv;
        @SerializedName("PostalCode")
        private String postalCode;

        public String getStreet() {
            return street;
        }

        public String getCity() {
            return city;
        }

        public String getStateProv() {
            return stateProv;
        }

        public String getPostalCode() {
            return postalCode;
        }
    }
}

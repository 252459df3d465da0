/*
 * Gson model of the signed-in member's profile: address and contact fields, barcode, an external
 * id, user name, and the numeric primary store and user ids. Gson fills every field and nothing
 * here changes them afterwards. Any key absent from the answer leaves its field null.
 */
package com.norvinex.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("Address1")
    private String address1;
    @SerializedName("Barcode")
    private String barcode;
    @SerializedName("CellPhone")
    private String cellPhone;
    @SerializedName("City")
    private String city;
    @SerializedName("Email")
    private String email;
    /**
     * Kept as text, unlike the numeric UserId below.
     */
    @SerializedName("ExternalUserId")
    private String externalUserId;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("State")
    private String state;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("Zip")
    private String zip;
    /**
     * An Integer rather than an int, so a missing PrimaryStoreId reads as null, not 0, and
     * unboxing it unchecked throws.
     */
    @SerializedName("PrimaryStoreId")
    private Integer primaryStoreId;
    @SerializedName("UserId")
    private Integer userId;

    public String getAddress1() {
        return address1;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getExternalUserId() {
        return externalUserId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getState() {
        return state;
    }

    public String getUserName() {
        return userName;
    }

    public String getZip() {
        return zip;
    }

    public Integer getPrimaryStoreId() {
        return primaryStoreId;
    }

    public Integer getUserId() {
        return userId;
    }
}

/*
 * Gson maps the IsBooked and CanBook keys here; an absent key leaves its Boolean null.
 */
package com.norvinex.model;

import com.google.gson.annotations.SerializedName;

public class BookingStatus {
    @SerializedName("IsBooked")
    private Boolean isBooked;
    @SerializedName("CanBook")
    private Boolean canBook;

    public Boolean getIsBooked() {
        return isBooked;
    }

    public Boolean getCanBook() {
        return canBook;
    }
}

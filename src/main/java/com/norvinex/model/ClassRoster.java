/*
 * One roster entry, pairing a member's UserId with the BookingId of that booking.
 */
package com.norvinex.model;

import com.google.gson.annotations.SerializedName;

public class ClassRoster {
    @SerializedName("UserId")
    private Integer userId;
    @SerializedName("BookingId")
    private Integer bookingId;

    public Integer getUserId() {
        return userId;
    }

    public Integer getBookingId() {
        return bookingId;
    }
}

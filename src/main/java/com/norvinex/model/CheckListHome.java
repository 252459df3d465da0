/*
 * Gson model of a class roster answer: a success flag, the booked entries, and free and maximum
 * spots. Each field is boxed, so a missing key stays null and must be checked before unboxing.
 */
package com.norvinex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckListHome {
    @SerializedName("Success")
    private Boolean success;
    @SerializedName("ClassRoster")
    private List<ClassRoster> classRoster;
    @SerializedName("FreeSpots")
    private Integer freeSpots;
    @SerializedName("MaxSpots")
    private Integer maxSpots;

    public Boolean getSuccess() {
        return success;
    }

    public List<ClassRoster> getClassRoster() {
        return classRoster;
    }

    public Integer getFreeSpots() {
        return freeSpots;
    }

    public Integer getMaxSpots() {
        return maxSpots;
    }
}

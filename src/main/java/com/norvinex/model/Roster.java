/*
 * Gson model of one scheduled class in a day's schedule: its id, title and alternate title,
 * instructor names and start time, held exactly as the server sends them.
 */
package com.norvinex.model;

import com.google.gson.annotations.SerializedName;

public class Roster {
    @SerializedName("ScheduleId")
    private Integer scheduleId;
    @SerializedName("Title")
    private String title;
    @SerializedName("AltTitle")
    private String altTitle;
    @SerializedName("InstructorFirstName")
    private String instructorFirstName;
    @SerializedName("InstructorLastName")
    private String instructorLastName;
    /**
     * Kept as the server's text; nothing here parses it into a date or time.
     */
    @SerializedName("StartTime")
    private String startTime;

    public Integer getScheduleId() {
        return scheduleId;
    }

    public String getTitle() {
        return title;
    }

    public String getAltTitle() {
        return altTitle;
    }

    public String getInstructorFirstName() {
        return instructorFirstName;
    }

    public String getInstructorLastName() {
        return instructorLastName;
    }

    public String getStartTime() {
        return startTime;
    }
}

/*
 * An immutable row for the class lists: the constructor takes every value and only getters follow,
 * so a changed class needs a new row.
 */
package com.norvinex.model;

/**
 * One row of a class list: the class's index in its screen's roster, its spots and the texts shown.
 */
public class BookHome {
    private Integer id;
    private Integer freeSpots;
    private Integer maxSpots;
    private String nameTime;
    private String firstLastName;
    private String lastName;
    private String locationName;
    private String timeSort;

    /**
     * Stores each argument as given, nulls included, with no check of free spots against the
     * maximum.
     */
    public BookHome(Integer id, Integer freeSpots, Integer maxSpots, String nameTime, String firstLastName,
                    String lastName, String locationName, String timeSort) {
        this.id = id;
        this.freeSpots = freeSpots;
        this.maxSpots = maxSpots;
        this.nameTime = nameTime;
        this.firstLastName = firstLastName;
        this.lastName = lastName;
        this.locationName = locationName;
        this.timeSort = timeSort;
    }

    /**
     * The position in the building screen's roster list, not a server id, so it only means
     * something against that same list.
     */
    public Integer getId() {
        return id;
    }

    public String getNameTime() {
        return nameTime;
    }

    public String getFirstLastName() {
        return firstLastName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getTimeSort() {
        return timeSort;
    }
}

package com.fensavik.app.library.database.models;

/**
 * One week of a property's history: the week's first day, the service, and budget, actual and
 * their difference in hours, all as text.
 */
public class PropertyHistoryItem {

    public String month;

    public String day;

    public String year;

    public String serviceId;

    public String budgetHrs;

    public String actualHrs;

    public String diff;

    public PropertyHistoryItem(String month, String day, String year, String serviceId, String budgetHrs, String actualHrs, String diff) {
        this.month = month;
        this.day = day;
        this.year = year;
        this.serviceId = serviceId;
        this.budgetHrs = budgetHrs;
        this.actualHrs = actualHrs;
        this.diff = diff;
    }
}

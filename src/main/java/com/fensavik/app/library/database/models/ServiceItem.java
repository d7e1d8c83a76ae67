package com.fensavik.app.library.database.models;

/**
 * A service the company offers, as the server lists it.
 */
public class ServiceItem {

    public String id;

    public String name;

    public int orderof;

    public String in_maint_category;

    public ServiceItem(String id, String name, int orderof, String in_maint_category) {
        this.id = id;
        this.name = name;
        this.orderof = orderof;
        this.in_maint_category = in_maint_category;
    }
}

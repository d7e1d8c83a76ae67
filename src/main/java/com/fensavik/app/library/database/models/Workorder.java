/*
 * Plain data holder for one work order, with every value stored as a String, including amounts,
 * dates and flags. It has no behaviour: callers either fill the public fields after the empty
 * constructor or pass all twenty-eight values at once.
 */
package com.fensavik.app.library.database.models;

public class Workorder {

    public String id;

    public String name;

    public String created;

    public String created_by;

    public String created_by_name;

    public String status;

    public String property_id;

    public String property_name;

    public String comment;

    public String crewid;

    public String assigned_to;

    public String assigned_to_name;

    public String uuid;

    public String due_date;

    public String contact_id;

    public String contact_name;

    public String contact_email;

    public String contact_phone;

    /**
     * spanish, bill_immediate and has_images are flags kept as strings, and nothing here converts
     * or checks them.
     */
    public String spanish;

    public String esname;

    public String escomment;

    public String address;

    public String csz;

    /**
     * The amount is text, so any arithmetic needs the caller to parse it first.
     */
    public String billing_amount;

    public String billing_notes;

    public String date_approved;

    public String bill_immediate;

    public String has_images;

    /**
     * Leaves every field null, for code that assigns the fields one at a time.
     */
    public Workorder() {

    }

    /**
     * Arguments map one-to-one onto the fields in declaration order. Because all of them are
     * Strings, swapping two arguments still compiles, so callers must keep this exact order.
     */
    public Workorder(String id, String name, String created, String created_by, String created_by_name, String status, String property_id, String property_name, String comment, String crewid, String assigned_to, String assigned_to_name, String uuid, String due_date, String contact_id, String contact_name, String contact_email, String contact_phone, String spanish, String esname, String escomment, String address, String csz, String billing_amount, String billing_notes, String date_approved, String bill_immediate, String has_images) {
        this.id = id;
        this.name = name;
        this.created = created;
        this.created_by = created_by;
        this.created_by_name = created_by_name;
        this.status = status;
        this.property_id = property_id;
        this.property_name = property_name;
        this.comment = comment;
        this.crewid = crewid;
        this.assigned_to = assigned_to;
        this.assigned_to_name = assigned_to_name;
        this.uuid = uuid;
        this.due_date = due_date;
        this.contact_id = contact_id;
        this.contact_name = contact_name;
        this.contact_email = contact_email;
        this.contact_phone = contact_phone;
        this.spanish = spanish;
        this.esname = esname;
        this.escomment = escomment;
        this.address = address;
        this.csz = csz;
        this.billing_amount = billing_amount;
        this.billing_notes = billing_notes;
        this.date_approved = date_approved;
        this.bill_immediate = bill_immediate;
        this.has_images = has_images;
    }
}

package com.fensavik.app.library.database.models;

/**
 * One recorded use of a chemical at a property. Every field is text, as stored.
 */
public class ChemicalUsage {

    public String id;

    public String name;

    public String property;

    public String propertyname;

    public String qty;

    public String date;

    public ChemicalUsage(String id, String name, String property, String propertyname, String qty, String date) {
        this.id = id;
        this.name = name;
        this.property = property;
        this.propertyname = propertyname;
        this.qty = qty;
        this.date = date;
    }
}

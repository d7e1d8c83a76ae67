/*
 * A chemical's id and name, held as public text fields.
 */
package com.fensavik.app.library.database.models;

public class Chemical {

    public String id;

    public String name;

    public Chemical(String id, String name) {
        this.id = id;
        this.name = name;
    }
}

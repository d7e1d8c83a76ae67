/*
 * Holds a crew's id, name and leader name; the fields are private, set only by the constructor and
 * read through the getters.
 */
package com.fensavik.app.library.database.models;

public class CrewData {

    private String id;

    private String name;

    private String leaderName;

    public CrewData(String id, String name, String leaderName) {
        this.id = id;
        this.name = name;
        this.leaderName = leaderName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLeaderName() {
        return leaderName;
    }
}

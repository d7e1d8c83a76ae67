package com.fensavik.app.library.database.models;

/**
 * One budget-versus-actual row: a crew, or a property of a crew. Hours and percent are numeric
 * text, as the server sends them.
 */
public class CrewBVAReport {

    public String id;

    public String bvaName;

    public String budgetTot;

    public String actualTot;

    public String driveTot;

    public String percent;

    public CrewBVAReport(String id, String bvaName, String budgetTot, String actualTot, String driveTot, String percent) {
        this.id = id;
        this.bvaName = bvaName;
        this.budgetTot = budgetTot;
        this.actualTot = actualTot;
        this.driveTot = driveTot;
        this.percent = percent;
    }
}

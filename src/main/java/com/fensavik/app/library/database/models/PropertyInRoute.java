/*
 * Holds one property-and-service stop of a route, with budgeted and actual hours kept as strings,
 * and passes it between Android components as a Parcelable. Both constructors derive the private
 * weekDay from the three-letter day, so "mon" through "sun" become "1" through "7". writeToParcel
 * packs nine strings in a fixed order, and the Parcel constructor reads them back by index.
 */
package com.fensavik.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PropertyInRoute implements Parcelable {

    public String propertyId;

    public String propertyName;

    public String budgetHrs;

    public String serviceName;

    public String serviceId;

    public String routeId;

    public String day;

    public String actualHrs;

    /**
     * location is not written to the parcel, so an instance rebuilt from a Parcel has it null.
     */
    public LatLng location;

    public String serviceCat;

    /**
     * Set only on an exact lowercase match, such as "wed" giving "3"; any other day, for example
     * "Wed", leaves it null.
     */
    private String weekDay;

    /**
     * day must be non-null, because every check calls day.equals and a null day throws
     * NullPointerException.
     */
    public PropertyInRoute(String propertyName, String budgetHrs, String serviceName, String serviceId, String propertyId, String routeId, String day, String serviceCat) {
        this.propertyName = propertyName;
        this.budgetHrs = budgetHrs;
        this.serviceName = serviceName;
        this.serviceId = serviceId;
        this.propertyId = propertyId;
        this.routeId = routeId;
        this.day = day;
        if (this.day.equals("mon"))
            this.weekDay = "1";
        if (this.day.equals("tue"))
            this.weekDay = "2";
        if (this.day.equals("wed"))
            this.weekDay = "3";
        if (this.day.equals("thu"))
            this.weekDay = "4";
        if (this.day.equals("fri"))
            this.weekDay = "5";
        if (this.day.equals("sat"))
            this.weekDay = "6";
        if (this.day.equals("sun"))
            this.weekDay = "7";
        this.serviceCat = serviceCat;
    }



    public static final Creator<PropertyInRoute> CREATOR = new Creator<PropertyInRoute>() {
        @Override
        public PropertyInRoute createFromParcel(Parcel in) {
            return new PropertyInRoute(in);
        }

        @Override
        public PropertyInRoute[] newArray(int size) {
            return new PropertyInRoute[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This array order is the contract with the Parcel constructor, so adding or moving a
        // field means changing both, including the array length of nine there.
        parcel.writeStringArray(new String[] {this.propertyName,
                this.budgetHrs,
                this.serviceName,
                this.serviceId,
                this.propertyId,
                this.routeId,
                this.day,
                this.weekDay,
                this.serviceCat});
    }

    public PropertyInRoute(Parcel in) {
        // writeToParcel writes nine strings; index 7 holds weekDay
        String[] data = new String[9];
        in.readStringArray(data);
        this.propertyName = data[0];
        this.budgetHrs = data[1];
        this.serviceName = data[2];
        this.serviceId = data[3];
        this.propertyId = data[4];
        this.routeId = data[5];
        // weekDay is recomputed from day rather than taken from data[7], which gives the same
        // value whenever day is one of the seven names.
        this.day = data[6];
        if (this.day.equals("mon"))
            this.weekDay = "1";
        if (this.day.equals("tue"))
            this.weekDay = "2";
        if (this.day.equals("wed"))
            this.weekDay = "3";
        if (this.day.equals("thu"))
            this.weekDay = "4";
        if (this.day.equals("fri"))
            this.weekDay = "5";
        if (this.day.equals("sat"))
            this.weekDay = "6";
        if (this.day.equals("sun"))
            this.weekDay = "7";
        this.serviceCat = data[8];
    }
}

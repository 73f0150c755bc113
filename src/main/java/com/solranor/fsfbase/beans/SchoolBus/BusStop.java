/*
 * Holds one stop's id, name, address and coordinates. It is built empty for Gson or rebuilt from a
 * Parcel. writeToParcel and the Parcel constructor handle the five fields in the same order: id,
 * name, address, latitude, longitude. A new field must go in the same place in both, or every
 * value read after it shifts.
 */
package com.solranor.fsfbase.beans.SchoolBus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A boarding or drop-off point of a student: where the bus (or driver) picks up or leaves the
 * student. Filled by Gson from the server and passed between the stop screens as a Parcelable.
 */
public class BusStop implements Parcelable {
    private int id;

    private String name;

    private String address;

    /**
     * Coordinates are stored as floats, so they carry fewer digits than a double.
     */
    private float latitude;

    private float longitude;

    /**
     * No-argument constructor; every field keeps its default until Gson or a setter fills it.
     */
    public BusStop() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
    }

    protected BusStop(Parcel in) {
        id = in.readInt();
        name = in.readString();
        address = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
    }

    /**
     * Android looks up this static CREATOR field to rebuild BusStop objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<BusStop> CREATOR = new Parcelable.Creator<BusStop>() {
        @Override
        public BusStop createFromParcel(Parcel source) {
            return new BusStop(source);
        }

        @Override
        public BusStop[] newArray(int size) {
            return new BusStop[size];
        }
    };
}

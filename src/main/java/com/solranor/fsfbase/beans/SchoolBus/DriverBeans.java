/*
 * Carries one driver's contact details, car description and picture, and can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor move the nine
 * fields in one fixed order. CREATOR is what the framework calls to rebuild an instance from a
 * Parcel.
 */
package com.solranor.fsfbase.beans.SchoolBus;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverBeans implements Parcelable {
    /**
     * Empty constructor for building a driver through the setters; the Parcel constructor below is
     * protected and is used by CREATOR.
     */
    public DriverBeans() {
    }

    private String carColor;

    private String carModel;

    private String carPlate;

    private String email;

    private int id;

    /**
     * This field has no setter, so within this class it changes only through the Parcel
     * constructor.
     */
    private int isCurrentInStudent;

    private String name;

    private String phone;

    private String picture;


    /**
     * Like the other string getters except getPicture, this turns a null field into an empty
     * string.
     */
    public String getCarColor() {
        if (carColor == null) {
            return "";
        }
        return carColor;
    }

    public String getCarModel() {
        if (carModel == null) {
            return "";
        }
        return carModel;
    }

    public String getCarPlate() {
        if (carPlate == null) {
            return "";
        }
        return carPlate;
    }

    public String getEmail() {
        if (email == null) {
            return "";
        }
        return email;
    }

    public int getId() {
        return id;
    }

    public int getIsCurrentInStudent() {
        return isCurrentInStudent;
    }

    public String getName() {
        if (name == null) {
            return "";
        }
        return name;
    }

    public String getPhone() {
        if (phone == null) {
            return "";
        }
        return phone;
    }

    /**
     * Returns null when no picture is stored, unlike the other string getters.
     */
    public String getPicture() {
        return picture;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setCarPlate(String carPlate) {
        this.carPlate = carPlate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the Parcel constructor exactly. Parcel data
        // carries no field names, so writing email before phone but reading phone first would swap
        // the two values.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.carModel);
        dest.writeString(this.carColor);
        dest.writeString(this.carPlate);
        dest.writeInt(this.isCurrentInStudent);
        dest.writeString(this.picture);
    }

    protected DriverBeans(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.carModel = in.readString();
        this.carColor = in.readString();
        this.carPlate = in.readString();
        this.isCurrentInStudent = in.readInt();
        this.picture = in.readString();
    }

    public static final Parcelable.Creator<DriverBeans> CREATOR = new Parcelable.Creator<DriverBeans>() {
        @Override
        public DriverBeans createFromParcel(Parcel source) {
            return new DriverBeans(source);
        }

        @Override
        public DriverBeans[] newArray(int size) {
            return new DriverBeans[size];
        }
    };
}

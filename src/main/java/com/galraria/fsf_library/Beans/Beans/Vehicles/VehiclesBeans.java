/*
 * Describes one vehicle (model, plate, color with its id and code, and a default marker) and can
 * be passed between Android components as a Parcelable. writeToParcel and the protected Parcel
 * constructor form a pair: one writes the seven fields and the other reads them back in the same
 * fixed order. Apart from parceling, only the id can be changed after construction.
 */
package com.galraria.fsf_library.Beans.Beans.Vehicles;

import android.os.Parcel;
import android.os.Parcelable;

public class VehiclesBeans implements Parcelable {
    private int id;
    private String model;
    private String plate;
    private String color;
    private String color_code;
    private int color_id;
    /**
     * Stored as an int; nothing here decides which value marks the default vehicle.
     */
    private int is_default;

    public VehiclesBeans(){
    }

    public String getColor() {
        return color;
    }

    public String getColor_code() {
        return color_code;
    }

    public int getColor_id() {
        return color_id;
    }

    public int getId() {
        return id;
    }

    public int getIs_default() {
        return is_default;
    }

    public String getModel() {
        return model;
    }

    public String getPlate() {
        return plate;
    }

    public void setId(int id) {
        this.id = id;
    }

    /*--------------Bundle inicio---------------------------*/
    public static final Creator<VehiclesBeans> CREATOR = new Creator<VehiclesBeans>() {
        @Override
        public VehiclesBeans createFromParcel(Parcel in) {
            return new VehiclesBeans(in);
        }

        @Override
        public VehiclesBeans[] newArray(int size) {
            return new VehiclesBeans[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is id, model, plate, color, is_default, color_id, color_code, which is
        // not the declaration order. Any change must be mirrored in the Parcel constructor, or
        // values shift into the wrong fields.
        parcel.writeInt(id);
        parcel.writeString(model);
        parcel.writeString(plate);
        parcel.writeString(color);
        parcel.writeInt(is_default);
        parcel.writeInt(color_id);
        parcel.writeString(color_code);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reading an int where a String was written
     * would misalign every later field.
     */
    protected VehiclesBeans(Parcel parcel){
        id = parcel.readInt();
        model = parcel.readString();
        plate = parcel.readString();
        color = parcel.readString();
        is_default = parcel.readInt();
        color_id = parcel.readInt();
        color_code = parcel.readString();
    }
    /*--------------Bundle Fim------------------------------*/
}

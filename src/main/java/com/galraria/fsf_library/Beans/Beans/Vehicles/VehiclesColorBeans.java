package com.galraria.fsf_library.Beans.Beans.Vehicles;

import java.io.Serializable;

/**
 * One vehicle colour the server offers: its id (a vehicle's color_id) and its colour code, e.g.
 * "#FF0000". Serializable because the list travels in a Bundle.
 */
public class VehiclesColorBeans implements Serializable {
    /**
     * Matched against a vehicle's color_id to mark the chosen colour in the grid.
     */
    private int id;
    private String code;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}

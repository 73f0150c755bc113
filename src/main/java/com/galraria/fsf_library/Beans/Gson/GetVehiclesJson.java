/*
 * Mirrors the vehicles reply. infoReturn holds the result code and description, and info carries
 * two lists: the available colors as VehiclesColorBeans and the vehicles as VehiclesBeans. Info
 * has getters only, so this code never assigns its lists.
 */
package com.galraria.fsf_library.Beans.Gson;

import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesBeans;
import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesColorBeans;

import java.util.ArrayList;

public class GetVehiclesJson {

    private Info info;
    private InfoReturn infoReturn;

    public Info getInfo() {
        return info;
    }

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }

    public class InfoReturn {
        private int returnID;
        private String returnDescr;

        public String getReturnDescr() {
            return returnDescr;
        }

        public int getReturnID() {
            return returnID;
        }

        public void setReturnDescr(String returnDescr) {
            this.returnDescr = returnDescr;
        }

        public void setReturnID(int returnID) {
            this.returnID = returnID;
        }
    }

    /**
     * The two lists are independent and need not match in size or order.
     */
    public class Info {
        private ArrayList<VehiclesColorBeans> colors;
        private ArrayList<VehiclesBeans> vehiclesParent;

        public ArrayList<VehiclesColorBeans> getColors() {
            return colors;
        }

        /**
         * The getter name differs from the field it returns, vehiclesParent.
         */
        public ArrayList<VehiclesBeans> getVehicle_parents() {
            return vehiclesParent;
        }
    }
}

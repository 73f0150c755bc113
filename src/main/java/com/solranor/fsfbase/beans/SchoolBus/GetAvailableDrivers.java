/*
 * Models a reply with a status code and description in InfoReturn and a list of DriverBeans in
 * Info. Every class here has only getters, so a field stays null or zero unless it is filled some
 * other way.
 */
package com.solranor.fsfbase.beans.SchoolBus;

import java.util.ArrayList;

public class GetAvailableDrivers {

    public class InfoReturn {

        private int returnID;

        private String returnDescr;

        public String getReturnDescr() {
            return returnDescr;
        }

        public int getReturnID() {
            return returnID;
        }
    }

    public class Info {

        private ArrayList<DriverBeans> driver;

        public ArrayList<DriverBeans> getDrivers() {
            return driver;
        }
    }

    private Info info;

    private InfoReturn infoReturn;

    public Info getInfo() {
        return info;
    }

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

}

/*
 * Maps a bulletin response. infoReturn carries an integer return id and a description, and info
 * wraps a list of BulletinBeans.
 */
package com.solranor.fsfbase.beans;

import java.util.ArrayList;

public class GetBulletinJson {
    private InfoReturn infoReturn;
    private Info info;

    public Info getInfo() {
        return info;
    }

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public void setInfo(Info info) {

    }

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }

    /**
     * An inner class, so code outside needs an enclosing GetBulletinJson instance to create one
     * with new.
     */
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

    public class Info {


        /**
         * setBulletin keeps the caller's list itself and getBulletin hands back that same
         * instance, so a caller's edits to it show up here.
         */
        private ArrayList<BulletinBeans> bulletin;

        public ArrayList<BulletinBeans> getBulletin() {
            return bulletin;
        }



        public void setBulletin(ArrayList<BulletinBeans> bulletin) {
            this.bulletin = bulletin;
        }
    }
}

/*
 * Models a reply with a status part and a list of TravelBeans, and takes part in post-processing
 * through the PostProcessable interface. postProcess walks the travel list and has each
 * TravelBeans format its times. It must therefore run after info holds the travels; before that,
 * it returns without doing anything.
 */
package com.solranor.fsfbase.beans.SchoolBus;

import android.util.Log;

import com.solranor.fsfbase.beans.PostProcessingEnabler;

import java.io.Serializable;
import java.util.ArrayList;

import util.AppUtils;

public class GetTravelsJson implements Serializable, PostProcessingEnabler.PostProcessable {

    public void setInfo(Info info) {
        //empty
    }

    /**
     * As a non-static inner class, each InfoReturn holds a reference to its GetTravelsJson, and
     * Java serialization writes that reference along with it.
     */
    public class InfoReturn implements Serializable {

        private int returnID;

        private String returnDescr;

        public void setReturnDescr(String returnDescr) {
            this.returnDescr = returnDescr;
        }

        public void setReturnID(int returnID) {
            this.returnID = returnID;
        }

        public String getReturnDescr() {
            return returnDescr;
        }

        public int getReturnID() {
            return returnID;
        }
    }

    public class Info implements Serializable {

        private ArrayList<TravelBeans> travels;

        public void setTravels(ArrayList<TravelBeans> travels) {
            this.travels = travels;
        }

        public ArrayList<TravelBeans> getTravels() {
            return travels;
        }
    }

    private Info info;

    private InfoReturn infoReturn;

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public GetTravelsJson() {

    }

    public Info getInfo() {
        return info;
    }

    @Override
    public void postProcess() {
        Log.v(AppUtils.getLogTag(),"Teste");
        // An error reply (an ended session's) has no travels to format.
        if (getInfo() == null || getInfo().getTravels() == null) return;
        // Each travel fills its time-zone strings from its own dates, as TravelBeans.postProcess
        // shows.
        for (TravelBeans travelBeans : getInfo().getTravels()) {
            travelBeans.postProcess();
        }
    }
}

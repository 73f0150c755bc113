/*
 * Holds the minimal reply that carries only a status block, as the sample above shows: a result
 * description and a numeric result ID. The nested InfoReturn is a plain holder read through its
 * getters.
 */
package com.galraria.fsf_library.Beans.Gson;

public class GetDefaultJSON {

    /*
    {"infoReturn":{"returnDescr":"OK","returnID":1}}
    */

    private InfoReturn infoReturn;

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }

    public class InfoReturn{

        private String returnDescr;
        private int returnID;

        public String getReturnDescr() {
            return returnDescr;
        }

        public void setReturnDescr(String returnDescr) {
            this.returnDescr = returnDescr;
        }

        public int getReturnID() {
            return returnID;
        }

        public void setReturnID(int returnID) {
            this.returnID = returnID;
        }
    }
}

/*
 * Mirrors the exit-record reply. infoReturn holds the result code and description, and info wraps
 * the list of NoticeRecordsBeans. All members are plain getters and setters, so a null or empty
 * list comes straight from whatever filled the object.
 */
package com.galraria.fsf_library.Beans.Gson;

import com.galraria.fsf_library.Beans.Beans.NoticeRecordsBeans;

import java.util.ArrayList;

public class GetExitRecordJson {

    private InfoReturn infoReturn;
    private Info info;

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

    public class InfoReturn{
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
     * Nests the records under an info object. The list stays null until it is set.
     */
    public class Info {
        private ArrayList<NoticeRecordsBeans> records;

        public ArrayList<NoticeRecordsBeans> getRecords() {
            return records;
        }

        public void setRecords(ArrayList<NoticeRecordsBeans> records) {
            this.records = records;
        }
    }
}

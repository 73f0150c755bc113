/*
 * Models a reply with a status code and description in InfoReturn and a list of StudentStopsBeans
 * in Info. The list is stored in the field student and read through getStudents. No class here has
 * setters.
 */
package com.solranor.fsfbase.beans.SchoolBus;

import java.util.ArrayList;

public class GetStudentStopsJson {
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

        private ArrayList<StudentStopsBeans> student;

        public ArrayList<StudentStopsBeans> getStudents() {
            return student;
        }
    }

    private Info info;

    private InfoReturn infoReturn;

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public Info getInfo() {
        return info;
    }

}

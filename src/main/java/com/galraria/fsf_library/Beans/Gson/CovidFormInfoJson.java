/*
 * Holds a form type code and a list of per-student entries, each with integer student, covid
 * status and restriction values. Only getters are offered, so the class never assigns these fields
 * itself.
 */
package com.galraria.fsf_library.Beans.Gson;

import java.util.ArrayList;

public class CovidFormInfoJson {

    private ArrayList<StudentCovidInfo> students;
    private int type;

    public ArrayList<StudentCovidInfo> getStudents() {
        return students;
    }

    public int getType() {
        return type;
    }

    public class StudentCovidInfo {
        private int student;
        private int covidStatus;
        private int restriction;

        public int getCovidStatus() {
            return covidStatus;
        }

        public int getRestriction() {
            return restriction;
        }

        public int getStudent() {
            return student;
        }
    }
}

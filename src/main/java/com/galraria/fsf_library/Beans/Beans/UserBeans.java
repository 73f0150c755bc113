/*
 * Holds a user's profile with two nested groups, Text for display strings and Settings for integer
 * feature flags, masks and term strings, plus the user's students, waiting areas and vehicles.
 * Text and Settings are inner, non-static classes, so every instance of them is tied to an
 * enclosing UserBeans and is created with an expression such as user.new Settings(). The outer
 * getters return the stored lists and nested objects themselves, not copies, so a caller that
 * edits them edits this bean. Text.checkEmptyText replaces blank texts with strings read from the
 * Android resources of the given Context.
 */
package com.galraria.fsf_library.Beans.Beans;

import android.content.Context;

import app.ids.ResourceIdsEight;

import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesBeans;

import java.util.ArrayList;

public class UserBeans {
    /**
     * Nothing in this class assigns userID, userName, guardianID, guardianDocument or userEmail,
     * so their getters return null unless these private fields are written through reflection.
     */
    private String userID;
    private String userName;
    private String userPhone;
    private String guardianID;
    private String guardianDocument;
    private String userPhoto;
    private String userEmail;
    private String tokenFP;
    private String token;
    /**
     * Both lists start as null, so getStudents and getWaitingArea return null until the matching
     * setter is called.
     */
    private ArrayList<StudentBeans> students;
    private ArrayList<WaitingAreaBeans> waitingArea;
    /**
     * No initializer or setter exists for texts, so getTexts returns null unless the field is
     * written through reflection, and calling checkEmptyText on that result needs a non-null
     * value.
     */
    private Text texts;
    private VehiclesBeans vehiclesParent;
    private Settings settings;
    private String activityTellMe = "";
    /**
     * fsfUser starts at 1 while sendLogs, statusPhoto and force_change_password start at 0, and
     * the getters return these values until something overwrites them.
     */
    private int sendLogs = 0;
    private int fsfUser = 1;
    private int statusPhoto = 0;
    private int force_change_password = 0;

    public int getForce_change_password() {
        return force_change_password;
    }
    /**
     * Every String field starts as an empty string and LimitTimeCall starts at 0, so the getters
     * return null only if a setter was given null.
     */
    public class Text{
        private String schoolText = "";
        private String contactschoolText = "";
        private String exitText = "";
        /**
         * The call-limit pair is not touched by checkEmptyText, so an empty LimitTimeCallText
         * stays empty.
         */
        private int LimitTimeCall = 0;
        private String LimitTimeCallText = "";

        public String getSchoolText() {
            return schoolText;
        }

        // Falls back to the bundled default texts when the server sent none
        public void checkEmptyText(Context context){
            // Each field must be non-null here, because equals is called on the field itself. For
            // example, with schoolText "" and exitText "Bye", schoolText becomes the
            // defaultSchoolText resource string and exitText stays "Bye". Running the method twice
            // changes nothing more, since the replaced texts are no longer empty.
            if (schoolText.equals("") )
                schoolText = context.getString(ResourceIdsEight.defaultSchoolText);
            if (contactschoolText.equals("") )
                contactschoolText = context.getString(ResourceIdsEight.defaultContactSchoolText);
            if (exitText.equals("") )
                exitText = context.getString(ResourceIdsEight.defaultExitText);
        }

        public int getLimitTimeCall() {
            return LimitTimeCall;
        }
        public String getLimitTimeCallText() {
            return LimitTimeCallText;
        }

        public void setLimitTimeCall(int limitTimeCall) {
            LimitTimeCall = limitTimeCall;
        }

        public void setLimitTimeCallText(String limitTimeCallText) {
            LimitTimeCallText = limitTimeCallText;
        }

        public String getContactschoolText() {
            return contactschoolText;
        }

        public String getExitText() {
            return exitText;
        }

        public void setContactschoolText(String contactschoolText) {
            this.contactschoolText = contactschoolText;
        }

        public void setExitText(String exitText) {
            this.exitText = exitText;
        }

        public void setSchoolText(String schoolText) {
            this.schoolText = schoolText;
        }
    }

    /**
     * Flags that have no initializer still start at 0, the same as those set to 0 explicitly. The
     * String fields (ribon_url, the masks, the privacy terms and document_name) start as null, so
     * their getters can return null.
     */
    public class Settings{
        private int allowAuth;
        private int agreeTerms;
        private int getUserPhone;
        private int showBulletin;
        private int allowBulletin;
        private int allowTempAuth;
        private int allowEmergency;
        private int maxPlateNo;
        private int maxPhoneNo;
        private int allowQrCodeGenerator;
        private int allowQrCodeReader;
        private int schoolBus;
        private int schoolBusModel;
        private int fsfSales;
        private int fsfChooseSchool;
        private int isQuickPickupApp;
        private int showStudentsCovidLevels;
        private int allowCallStudentWithoutNotification = 0;
        private int allowParentsWalkingDriving = 0;
        private int allow_covid19_tests = 0;
        private int show_student_covid_report_time_lane = 0;
        private int restrict_call_all_students = 0;
        private int allow_ribon = 0;
        private int debugMode;
        private int customType;
        private String ribon_url;
        private int show_on_the_way;
        private String maskPhone;
        private String maskPlate;
        private String privacy_terms_en;
        private String privacy_terms_es;
        private String privacy_terms_pt;
        private int validateCPFMask;
        private String document_name;
        private int seconds_to_call_student = 0;
        private int showSchedule = 0;
        private int allowSchedule = 0;
        private int allowGamification = 0;
        private int allowUploadStudentPhotosByGuardian = 0;
        private int allowBanner = 0;
        private int showStudentWaitingArea = 0;
        private int restrictCallCovidStudent = 0;
        private int allowSendStudentNotification = 0;
        private int isCovidFree = 0;

        public int getIsCovidFree() {
            return isCovidFree;
        }

        public int getRestrictCallCovidStudent() {
            return restrictCallCovidStudent;
        }
        public int getAllowSendStudentNotification() {
            return allowSendStudentNotification;
        }

        public int getAllowBanner() {
            return allowBanner;
        }

        public int getShowStudentWaitingArea() {
            return showStudentWaitingArea;
        }

        public int getAllowUploadStudentPhotosByGuardian() {
            return allowUploadStudentPhotosByGuardian;
        }

        public int getAllowSchedule() {
            return allowSchedule;
        }

        public int getAllowGamification() {
            return allowGamification;
        }

        public int getShowSchedule() {
            return showSchedule;
        }

        public int getSeconds_to_call_student() {
            return seconds_to_call_student;
        }

        public int getAllowTempAuth() {
            return allowTempAuth;
        }

        public int getAllowEmergency() {
            return allowEmergency;
        }

        public int getSchoolBusModel() { return schoolBusModel;  }

        public int getSchoolBus() {
            return schoolBus;
        }

        public int getGetUserPhone() {
            return getUserPhone;
        }

        public int getShowBulletin() {
            return showBulletin;
        }

        public int getAllowBulletin() {
            return allowBulletin;
        }

        public int getAllowAuth() {
            return allowAuth;
        }

        public int getMaxPlateNo() {
            return maxPlateNo;
        }

        public int getDebugMode() {
            return debugMode;
        }

        public int getCustomType() {
            return customType;
        }

        public int getAgreeTerms() {
            return agreeTerms;
        }

        public int getAllowQrCodeGenerator() {
            return allowQrCodeGenerator;
        }

        public int getAllowQrCodeReader() {
            return allowQrCodeReader;
        }

        public int getMaxPhoneNo() {
            return maxPhoneNo;
        }

        public int getFsfSales() {
            return fsfSales;
        }

        public int getFsfChooseSchool() {
            return fsfChooseSchool;
        }

        public int getIsQuickPickupApp() {
            return isQuickPickupApp;
        }

        public int getShowStudentsCovidLevels() {
            return showStudentsCovidLevels;
        }

        public int getAllowCallStudentWithoutNotification() {
            return allowCallStudentWithoutNotification;
        }

        public int getAllowParentsWalkingDriving() {
            return allowParentsWalkingDriving;
        }

        public int getAllow_covid19_tests() {
            return allow_covid19_tests;
        }

        public int getShow_student_covid_report_time_lane() {
            return show_student_covid_report_time_lane;
        }

        public int getRestrict_call_all_students() {
            return restrict_call_all_students;
        }

        public int getAllow_ribon() {
            return allow_ribon;
        }

        public String getRibon_url() {
            return ribon_url;
        }

        public int getShow_on_the_way() {
            return show_on_the_way;
        }

        public String getMaskPhone() {
            return maskPhone;
        }

        public String getMaskPlate() {
            return maskPlate;
        }

        public String getPrivacy_terms_en() {
            return privacy_terms_en;
        }

        public String getPrivacy_terms_es() {
            return privacy_terms_es;
        }

        public String getPrivacy_terms_pt() {
            return privacy_terms_pt;
        }

        public int getValidateCPFMask() {
            return validateCPFMask;
        }

        public String getDocument_name() {
            return document_name;
        }

        /**
         * Only schoolBus and schoolBusModel can be changed through methods. Every other setting
         * keeps its initial value unless its private field is written through reflection.
         */
        public void setSchoolBus(int schoolBus) {
            this.schoolBus = schoolBus;
        }
        public void setSchoolBusModel(int schoolBusModel) {
            this.schoolBusModel = schoolBusModel;
        }
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getGuardianID() {
        return guardianID;
    }

    /**
     * The returned list is the stored one, so adding or removing students through it changes this
     * bean directly.
     */
    public ArrayList<StudentBeans> getStudents() {
        return students;
    }

    public String getUserEmail() {
        return userEmail;
    }
    public ArrayList<WaitingAreaBeans> getWaitingArea() {
        return waitingArea;
    }

    /**
     * Returns the shared Text instance, so running checkEmptyText on it fills the defaults in for
     * every later caller.
     */
    public Text getTexts() {
        return texts;
    }

    public Settings getSettings() {
        return settings;
    }

    public int getSendLogs() {
        return sendLogs;
    }

    /**
     * Returns 1 unless fsfUser has been written, because there is no setter and the field is
     * initialized to 1.
     */
    public int getFsfUser() {
        return fsfUser;
    }

    public int getStatusPhoto() {
        return statusPhoto;
    }

    public VehiclesBeans getVehiclesParent() {
        return vehiclesParent;
    }

    public String getToken() {
        return token;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setVehiclesParent(VehiclesBeans vehiclesParent) {
        this.vehiclesParent = vehiclesParent;
    }

    public void setWaitingArea(ArrayList<WaitingAreaBeans> waitingArea) {
        this.waitingArea = waitingArea;
    }

    public void setStatusPhoto(int statusPhoto) {
        this.statusPhoto = statusPhoto;
    }

    public String getGuardianDocument() {
        return guardianDocument;
    }

    /**
     * The argument has to be built as an inner instance, for example user.new Settings(). An
     * instance built from another UserBeans is accepted as well, and it still belongs to that
     * other enclosing object.
     */
    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The list is stored by reference with no copy and no null check, so passing null brings back
     * the initial empty state.
     */
    public void setStudents(ArrayList<StudentBeans> students) {
        this.students = students;
    }
}

/*
 * Holds the signed-in user's data in one object: identity and contact strings, two token strings,
 * the lists of students and waiting areas, and two nested groups. Settings holds integer flags and
 * limits, and Text holds display strings. Most members are plain accessors with no checks, so
 * callers get back the same list and nested instances that were stored, and changes made through
 * them show up in this object. Settings and Text are non-static inner classes, so each instance
 * needs an enclosing UserBeans, created as userBeans.new Settings(). Text.checkEmptyText is the
 * only method with logic: it fills blank texts from Android string resources.
 */
package com.solranor.fsfbase.beans;

import android.content.Context;

import com.solranor.fsfpasb.R;

import java.util.ArrayList;

public class UserBeans {
    /**
     * guardianDocument has a getter but no setter in this class, so through these methods it stays
     * null unless the field is written directly.
     */
    private String guardianDocument;
    private String guardianID;
    private String token;
    private String tokenFP;
    private String userEmail;
    private String userID;
    private String userName;
    private String userPhoto;
    private String userPhone;

    /**
     * Starts as an empty string rather than null, so reading it before setActivityTellMe returns
     * "".
     */
    private String activityTellMe = "";
    /**
     * sendLogs and fsfUser have getters but no setters, so they keep their starting values, 0 and
     * 1, unless the fields are written directly.
     */
    private int sendLogs = 0;
    private int fsfUser = 1;
    /**
     * Both lists start as null, not empty, so callers must check for null before iterating. The
     * setters store the given list itself, not a copy.
     */
    private ArrayList<StudentBeans> students;
    private ArrayList<WaitingAreaBeans> waitingArea;

    /**
     * Null until setSettings is called; any getter on it before then throws a NullPointerException
     * at the caller.
     */
    private Settings settings;
    /**
     * Defaults to 0 and is changed only through setStatusPhoto.
     */
    private int statusPhoto = 0;

    /**
     * Null until setTexts is called; the stored Text must have checkEmptyText run on it before
     * blank entries are replaced with resource strings.
     */
    private Text texts;

    public int getFsfUser() {
        return fsfUser;
    }

    public Text getTexts() {
        return texts;
    }

    public void setTexts(Text texts) {
        this.texts = texts;
    }

    public int getStatusPhoto() {
        return statusPhoto;
    }

    public void setStatusPhoto(int statusPhoto) {
        this.statusPhoto = statusPhoto;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public String getActivityTellMe() {
        return activityTellMe;
    }

    public String getGuardianDocument() {
        return guardianDocument;
    }

    public int getSendLogs() {
        return sendLogs;
    }

    public String getGuardianID() {
        return guardianID;
    }

    public ArrayList<StudentBeans> getStudents() {
        return students;
    }

    public String getToken() {
        return token;
    }

    public String getTokenFP() {
        return tokenFP;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public ArrayList<WaitingAreaBeans> getWaitingArea() {
        return waitingArea;
    }

    public void setActivityTellMe(String activityTellMe) {
        this.activityTellMe = activityTellMe;
    }

    public void setGuardianID(String guardianID) {
        this.guardianID = guardianID;
    }

    public void setStudents(ArrayList<StudentBeans> students) {
        this.students = students;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenFP(String tokenFP) {
        this.tokenFP = tokenFP;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setWaitingArea(ArrayList<WaitingAreaBeans> waitingArea) {
        this.waitingArea = waitingArea;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    /**
     * Only agreeTerms, schoolBus and schoolBusModel have setters, so every other value here can be
     * read through methods but keeps its Java default (0 or null) unless the field is written
     * directly.
     */
    public class Settings {
        private int getUserPhone;
        private int maxPhoneNo;
        private int showNoticeRecord;
        private int allowTempAuth;
        private int allowEmergency;
        private int restrictCallCovidStudent;
        private int allowAuth;
        private int allowGamification;
        private int allowCallStudentWithoutNotification;
        private int agreeTerms;
        private int allowSendStudentNotification;
        private int allowBanner;
        private int allowBulletin;
        private int allow_ribon;
        private String ribon_url;
        private int allowSchedule;
        /**
         * Three separate privacy-terms strings, one per suffix; no method here chooses among them.
         */
        private String privacy_terms_en;
        private String privacy_terms_es;
        private String privacy_terms_pt;
        private int allowQrCodeGenerator;
        private int allowQrCodeReader;
        private int maxPlateNo;

        private int use_sms_login;
        /**
         * Both masks are stored and returned as strings only; nothing in this class applies them
         * to a phone number or plate.
         */
        private String maskPhone;
        private String maskPlate;
        private int schoolBus;
        private int schoolBusModel;
        private int isCovidFree;
        private int show_on_the_way;
        private int debugMode;

        public int getIsCovidFree() {
            return isCovidFree;
        }

        public int getMaxPlateNo() {
            return maxPlateNo;
        }

        /**
         * Returns the int field getUserPhone, so the doubled prefix comes from the field's own
         * name. It is not the String phone number returned by UserBeans.getUserPhone.
         */
        public int getGetUserPhone() {
            return getUserPhone;
        }

        public int getMaxPhoneNo() {
            return maxPhoneNo;
        }

        public int getShowNoticeRecord() {
            return showNoticeRecord;
        }

        public int getAllowTempAuth() {
            return allowTempAuth;
        }

        public int getAllowEmergency() {
            return allowEmergency;
        }

        public int getRestrictCallCovidStudent() {
            return restrictCallCovidStudent;
        }

        public int getAllowAuth() {
            return allowAuth;
        }

        public int getAllowGamification() {
            return allowGamification;
        }

        public int getAllowCallStudentWithoutNotification() {
            return allowCallStudentWithoutNotification;
        }

        public int getAgreeTerms() {
            return agreeTerms;
        }

        /**
         * One of the three Settings values that can be changed after creation; the setter only
         * writes the field of this object.
         */
        public void setAgreeTerms(int agreeTerms) {
            this.agreeTerms = agreeTerms;
        }

        public int getAllowSendStudentNotification() {
            return allowSendStudentNotification;
        }

        public int getAllowBanner() {
            return allowBanner;
        }

        public int getAllowBulletin() {
            return allowBulletin;
        }

        public int getAllowSchedule() {
            return allowSchedule;
        }

        public int getAllowQrCodeGenerator() {
            return allowQrCodeGenerator;
        }

        public int getAllowQrCodeReader() {
            return allowQrCodeReader;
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

        public int getUse_sms_login() {
            return use_sms_login;
        }

        public int getAllow_ribon() {
            return allow_ribon;
        }

        public String getRibon_url() {
            return ribon_url;
        }

        public String getMaskPhone() {
            return maskPhone;
        }

        public String getMaskPlate() {
            return maskPlate;
        }

        public int getSchoolBus() {
            return schoolBus;
        }

        public int getSchoolBusModel() {
            return schoolBusModel;
        }

        public int getShow_on_the_way() {
            return show_on_the_way;
        }

        public int getDebugMode() {
            return debugMode;
        }

        public void setSchoolBus(int schoolBus) {
            this.schoolBus = schoolBus;
        }

        public void setSchoolBusModel(int schoolBusModel) {
            this.schoolBusModel = schoolBusModel;
        }
    }

    /**
     * Every string field starts as "" and LimitTimeCall starts at 0, so a fresh instance can go
     * through checkEmptyText without a NullPointerException.
     */
    public class Text {
        private String schoolText = "";
        private String contactschoolText = "";
        private String exitText = "";
        private int LimitTimeCall =0;
        private String LimitTimeCallText = "";

        public int getLimitTimeCall() {
            return LimitTimeCall;
        }

        public void setLimitTimeCall(int LimitTimeCall) {
            this.LimitTimeCall = LimitTimeCall;
        }

        public String getLimitTimeCallText() {
            return LimitTimeCallText;
        }

        /**
         * LimitTimeCallText is not covered by checkEmptyText, so a blank value set here stays
         * blank.
         */
        public void setLimitTimeCallText(String LimitTimeCallText) {
            this.LimitTimeCallText = LimitTimeCallText;
        }

        public String getSchoolText() {
            return schoolText;
        }

        public void setSchoolText(String schoolText) {
            this.schoolText = schoolText;
        }

        public String getContactschoolText() {
            return contactschoolText;
        }

        public void setContactschoolText(String contactschoolText) {
            this.contactschoolText = contactschoolText;
        }

        public String getExitText() {
            return exitText;
        }

        public void setExitText(String exitText) {
            this.exitText = exitText;
        }


        /**
         * Replaces each of schoolText, contactschoolText and exitText that is exactly "" with a
         * string from the app's resources; non-empty values are left alone. For example,
         * schoolText "" and exitText "Leave" end as the txt_schoolInfo resource and "Leave". The
         * parameter only needs to be a Context, because getString comes from Context. If a setter
         * stored null in one of these three fields, equals throws a NullPointerException.
         */
        public void checkEmptyText(Context activity) {
            // The test is exact equality, so whitespace such as " " counts as non-empty and is
            // kept.
            if (schoolText.equals(""))
                schoolText = activity.getString(R.string.txt_schoolInfo);

            if (contactschoolText.equals(""))
                contactschoolText = activity.getString(R.string.txt_contactSchool);

            if (exitText.equals(""))
                exitText = activity.getString(R.string.txt_temporaryAuthorization);
        }
    }


}

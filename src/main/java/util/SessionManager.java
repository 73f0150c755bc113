/*
 * A lazily created singleton that holds the session. The user is cached in a field and stored as
 * Gson JSON under keyUserData, and the user getters fall back to reading that storage. The
 * school's login settings go through the pref helpers into the app's preference file, with numbers
 * stored as text. The state of the current run lives in plain fields and is lost when the process
 * ends. loggedIn and logoutPending are in-memory flags that setUser, setLoggedIn and the
 * force-login setters write.
 */
package util;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.solranor.applink.AppLinkApplication;
import com.solranor.fsfbase.beans.BulletinBeans;
import com.solranor.fsfbase.beans.GetForgetPasswordJson;
import com.solranor.fsfbase.beans.ScheduleBeans;
import com.solranor.fsfbase.beans.ScheduleDataParentBeans;
import com.solranor.fsfbase.beans.UserBeans;
import com.solranor.fsfbase.beans.SchoolBus.TravelBeans;

import java.util.ArrayList;

import app.core.AppSession;

/**
 * The app's session: the logged-in user (kept as JSON in the preferences), the chosen school's
 * login settings (kept in the preferences under the AppUtils keys) and the state of this run.
 */
public class SessionManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SessionManager instance;

    private final AppPreferences prefs = new AppPreferences();
    /**
     * Null until it is loaded or set. loadUser replaces a missing user with an empty UserBeans.
     */
    private UserBeans user;
    /**
     * Held only in memory, so it starts false on each run, even when a user is stored, until
     * setUser gets a user or setLoggedIn(true) is called.
     */
    private boolean loggedIn;
    /**
     * One flag sits behind isLogoutPending, isForceLogin and the logout, force-login and
     * session-expired setters.
     */
    private boolean logoutPending;
    private String schoolCode = "";
    private String adtSchoolCode = "";
    private String fcmToken = "";
    private int versionCode;
    private GetForgetPasswordJson forgetPasswordInfo;
    /**
     * Starts empty, and saveMonthSchedule ignores null, so getSchedules never returns null.
     */
    private ArrayList<ScheduleDataParentBeans> schedules = new ArrayList<>();
    private ScheduleBeans selectedSchedule;
    private ArrayList<BulletinBeans> bulletins = new ArrayList<>();
    private int selectedBulletin;
    private ArrayList<TravelBeans> travels = new ArrayList<>();
    private String studentName = "";
    private int arrivalDistance;
    private int battery;
    private String busVideo;
    private long lastCallTime;
    private String linkToken;
    private String linkType;
    private int quadTime;
    private String ticketEnabled;
    private String useBeacon;

    public static SessionManager getInstance() {
        if (instance == null) instance = new SessionManager();
        return instance;
    }

    /**
     * The application context, so the private helpers need no Context from the caller.
     */
    private Context context() {
        return AppLinkApplication.getInstance();
    }

    private String pref(String key) {
        return prefs.getValue(key, context());
    }

    private void pref(String key, String value) {
        prefs.putValue(value, key, context());
    }

    private int prefInt(String key) {
        try {
            // An unset key reads as "", so it gives 0, as does any stored text that is not a
            // number. For example, "1" gives 1 and "" gives 0.
            return Integer.parseInt(pref(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // User

    /** Reads the user stored by setUser; an empty UserBeans when none is stored. */
    public UserBeans loadUser(Context context) {
        String json = prefs.getValue(AppUtils.keyUserData(), context);
        // An empty string means that no user is stored, which is both the AppPreferences default
        // and what setUser writes for a null user.
        user = json.equals("") ? null : new Gson().fromJson(json, UserBeans.class);
        // The empty bean is cached too, so callers get a non-null user without a stored one.
        if (user == null) user = new UserBeans();
        return user;
    }

    public void setUser(Context context, UserBeans user) {
        this.user = user;
        // A user marks the session logged in and null marks it logged out. Null is stored as "",
        // so a later loadUser yields an empty UserBeans.
        loggedIn = user != null;
        prefs.putValue(user == null ? "" : new Gson().toJson(user), AppUtils.keyUserData(), context);
    }

    public UserBeans getUser() {
        return user;
    }

    public UserBeans getUser(Context context) {
        // Returns the cached user when there is one, and reads storage only when the field is
        // null, as it is after clearSession.
        return user != null ? user : loadUser(context);
    }

    public UserBeans getUserData() {
        // getSession, getUserSession, getConfig, getActiveSession and getStudentInfo all return
        // this same user.
        return getUser(context());
    }

    public UserBeans getSession() {
        return getUserData();
    }

    public UserBeans getUserSession() {
        return getUserData();
    }

    public UserBeans getConfig() {
        return getUserData();
    }

    public UserBeans getActiveSession() {
        return getUserData();
    }

    public UserBeans getStudentInfo() {
        return getUserData();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** A logout (false) leaves the logout pending, for the login screen to clear the stored session. */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        // setLoggedIn(true) also clears a pending logout or forced login.
        logoutPending = !loggedIn;
    }

    /** Ends the session: the user is dropped from memory and storage. */
    public void clearSession() {
        // Leaves logoutPending as it was, and setUser(null) sets loggedIn to false.
        setUser(context(), null);
    }

    /** A failed login request leaves no logged-in session. */
    public void handleRequestError() {
        // The stored user and logoutPending stay as they are.
        loggedIn = false;
    }

    public String getAppToken() {
        // Read from storage on each call, and "" when unset.
        return pref(AppUtils.keyToken());
    }

    public String getGcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String token) {
        fcmToken = token;
    }

    /** The device as the push service knows it: its push token, which the library's login registers. */
    public String getDeviceId() {
        // The same value as getGcmToken, and "" until setFcmToken is called.
        return fcmToken;
    }

    public Location getLastLocation() {
        return AppSession.getInstance().getLastLocation();
    }

    // Chosen school, as stored by SchoolSearcher.selectSchool

    public String getSelectedSchool(Context context) {
        // Reads the same key that setSelectedSchool writes, using the caller's context.
        return prefs.getValue(AppUtils.getSchoolCodeKey(), context);
    }

    public void setSelectedSchool(String code) {
        pref(AppUtils.getSchoolCodeKey(), code);
    }

    public String getDocumentName() {
        return pref(AppUtils.getDocumentNameKey());
    }

    public void setDocumentName(String name) {
        pref(AppUtils.getDocumentNameKey(), name);
    }

    /** 1 is the SMS login. */
    public int getLoginMode() {
        return getUseSmsLogin();
    }

    public int getUseSmsLogin() {
        return prefInt(AppUtils.getUseSmsLoginKey());
    }

    public void setUseSmsLogin(int useSmsLogin) {
        // Stored as text and read back by prefInt, so 1 is stored as "1".
        pref(AppUtils.getUseSmsLoginKey(), "" + useSmsLogin);
    }

    public void setPhoneMask(String mask) {
        pref(AppUtils.getPhoneMaskKey(), mask);
    }

    public void setPhoneMaxNumber(String maxNumber) {
        pref(AppUtils.getPhoneMaxNumberKey(), maxNumber);
    }

    /** The school's single sign-on type. */
    public int getAccountType() {
        return prefInt(AppUtils.getSingleSignOnTypeKey());
    }

    public void setSingleSignOnType(int type) {
        pref(AppUtils.getSingleSignOnTypeKey(), "" + type);
    }

    /** The school's OAuth2 type: 1 offers the OAuth login. */
    public int getOAuth2Type() {
        return prefInt(AppUtils.getOAuth2TypeKey());
    }

    public void setOAuth2Type(int type) {
        pref(AppUtils.getOAuth2TypeKey(), "" + type);
    }

    /** The school's OAuth2 login page. */
    public String getOAuth2Url() {
        return pref(AppUtils.getOAuth2UrlKey());
    }

    public void setOAuth2Url(String url) {
        pref(AppUtils.getOAuth2UrlKey(), url);
    }

    public boolean hasAcceptedTerms() {
        // Kept in its own preference file. Only a stored "1" counts as accepted, and the "0"
        // default means an unset value counts as not accepted.
        return prefs.getPref(context(), "termsAndUse", "termsAndUse", "0").equals("1");
    }

    // State of this run

    /** A school code handed over by a link, shown in the school search. */
    public String getSchoolCode() {
        // Held only in memory and "" at the start of each run; it is separate from the stored
        // school code that getSelectedSchool reads.
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getAdtSchoolCode() {
        return adtSchoolCode;
    }

    public void setAdtSchoolCode(String adtSchoolCode) {
        this.adtSchoolCode = adtSchoolCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getAppVersion() {
        return versionCode;
    }

    /** A tapped call result notification: the call screen shows the called students next (AppSession's callsPending). */
    public void setNotificationOpen(boolean notificationOpen) {
        // The flag lives in AppSession, not in this class.
        AppSession.getInstance().setCallsPending(notificationOpen);
    }

    public boolean isLogoutPending() {
        return logoutPending;
    }

    public void setLogoutPending(boolean logoutPending) {
        this.logoutPending = logoutPending;
    }

    /** A forced login, like an expired session, is a pending logout: the login screen clears the stored session and says so. */
    public boolean isForceLogin() {
        // isForceLogin and isLogoutPending read the same field, so setForceLogin,
        // setSessionExpired, setLogoutPending and setLoggedIn all change what both return.
        return logoutPending;
    }

    public void setForceLogin(boolean forceLogin) {
        logoutPending = forceLogin;
    }

    public void setSessionExpired(boolean sessionExpired) {
        logoutPending = sessionExpired;
    }

    public GetForgetPasswordJson getForgetPasswordInfo() {
        return forgetPasswordInfo;
    }

    public void setForgetPasswordResult(GetForgetPasswordJson info) {
        forgetPasswordInfo = info;
    }

    public ArrayList<ScheduleDataParentBeans> getSchedules() {
        return schedules;
    }

    public void saveMonthSchedule(ArrayList<ScheduleDataParentBeans> months) {
        // A null list is ignored and the previous schedules are kept.
        if (months != null) schedules = months;
    }

    public ScheduleBeans getSelectedSchedule() {
        return selectedSchedule;
    }

    public void saveSelectedSchedule(ScheduleBeans schedule) {
        selectedSchedule = schedule;
    }

    public ArrayList<BulletinBeans> getBulletins() {
        return bulletins;
    }

    public void setBulletins(ArrayList<BulletinBeans> bulletins) {
        // Unlike the schedule and travel setters, this one accepts null.
        this.bulletins = bulletins;
    }

    public int getSelectedBulletin() {
        return selectedBulletin;
    }

    public void setSelectedBulletin(int position) {
        // An index into the bulletins list, stored without a bounds check.
        selectedBulletin = position;
    }

    public ArrayList<TravelBeans> getTravels() {
        return travels;
    }

    public void setTravels(ArrayList<TravelBeans> travels) {
        // A null list is ignored, so getTravels never returns null.
        if (travels != null) this.travels = travels;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setArrivalDistance(int arrivalDistance) {
        this.arrivalDistance = arrivalDistance;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setBusVideo(String busVideo) {
        this.busVideo = busVideo;
    }

    public void setLastCallTime(long lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public void setLinkToken(String linkToken) {
        this.linkToken = linkToken;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public void setQuadTime(int quadTime) {
        this.quadTime = quadTime;
    }

    public void setTicketEnabled(String ticketEnabled) {
        this.ticketEnabled = ticketEnabled;
    }

    public void setUseBeacon(String useBeacon) {
        this.useBeacon = useBeacon;
    }
}

/*
 * Holds one shared, in-memory session: the signed-in user, the last location, a student list,
 * banner and school settings, and call flags. Only the user is written to storage, as Gson JSON
 * under the "userBeans" key of BannerStorage. setUser updates memory and storage together.
 * getOrLoadUser reads storage only while no user is held in memory. Many methods are aliases that
 * read or write the same fields as another method.
 */
package app.core;

import android.content.Context;
import android.location.Location;

import com.galraria.fsf_library.Beans.Beans.BannerBeans;
import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Beans.Beans.UserBeans;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.pickup.LocationStateListener;
import app.storage.BannerStorage;

public class AppSession {
    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * sees and changes the same fields.
     */
    private static AppSession instance;

    private UserBeans user = null;
    private long lastUpdate = 0;
    private Location location;
    private String lastDate = "";
    private String sessionId;
    private LocationStateListener geofence;
    private boolean enabled = false;
    private String cpf;
    /**
     * getStudents returns this live list, not a copy, so changes a caller makes are seen by every
     * other caller.
     */
    private ArrayList<StudentBeans> students = new ArrayList<>();
    private String schoolId;
    private BannerBeans banner;
    private int radius;
    private String accountId;
    private String accountKey;
    private int appType;
    private boolean callsPending;
    private String callTime;

    public static AppSession getInstance() {
        if (instance == null) instance = new AppSession();
        return instance;
    }

    /**
     * Returns a new empty UserBeans when nothing is stored (the empty-string default). The result
     * is not stored in the user field; only getOrLoadUser caches it.
     */
    public UserBeans loadUser(Context context) {
        BannerStorage bannerFile = new BannerStorage();
        UserBeans user;
        Gson gson = new Gson();
        String json = bannerFile.getString(context,
                "userBeans", "userBeans", "");
        if (!json.equals("")) {
            user = gson.fromJson(json, UserBeans.class);
        } else {
            user = new UserBeans();
        }
        return user;
    }

    /**
     * Stores the whole bean as one JSON string. It is called only from setUser, so storage always
     * follows the in-memory user.
     */
    private void saveUser(Context context, UserBeans userBeans) {
        BannerStorage bannerFile = new BannerStorage();
        Gson gson = new Gson();
        String json = gson.toJson(userBeans);
        bannerFile.putString(context,
                "userBeans", "userBeans", json);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public void setUser(Context context, UserBeans user) {
        this.user = user;
        saveUser(context, user);
    }

    /**
     * Recreates the list if it is null. The same student can be added more than once because
     * nothing checks for duplicates.
     */
    public void addStudent(StudentBeans student) {
        if (students == null) students = new ArrayList<>();
        students.add(student);
    }

    public void clearStudents() {
        if (students != null) students.clear();
    }

    public BannerBeans getBanner() {
        return banner;
    }

    public int getRadius() {
        return radius;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getCpf() {
        // A null or empty value gives the literal "CPF". For example, after setCpf("") this
        // returns "CPF", not "".
        if (cpf == null || cpf.equals("")) return "CPF";
        return cpf;
    }

    public LocationStateListener getGeofence() {
        return geofence;
    }

    public Location getLocation() {
        return location;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ArrayList<StudentBeans> getStudents() {
        return students;
    }

    public String getLastDate() {
        return lastDate;
    }

    public UserBeans getUser() {
        return user;
    }

    /**
     * Reads storage only while the field is null. Once setUser or an earlier call fills it, later
     * calls return the held object without reading storage again.
     */
    public UserBeans getOrLoadUser(Context context) {
        if (user == null) {
            user = loadUser(context);
        }
        return user;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBanner(BannerBeans banner) {
        this.banner = banner;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setGeofence(LocationStateListener geofence) {
        this.geofence = geofence;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void saveCallTime(String callTime) {
        this.callTime = callTime;
    }

    /**
     * getData and getParentData both return the same user object as getUser. They do not load from
     * storage, so they return null until a user is set or loaded.
     */
    public UserBeans getData() {
        return user;
    }

    public UserBeans getParentData() {
        return user;
    }

    public Location getLastLocation() {
        return location;
    }

    public void setLastLocation(Location location) {
        setLocation(location);
    }

    /**
     * getCallingStudents and getStudentsCalled return the one shared students list, so adding
     * through addCalledStudent shows up in both.
     */
    public ArrayList<StudentBeans> getCallingStudents() {
        return getStudents();
    }

    public ArrayList<StudentBeans> getStudentsCalled() {
        return getStudents();
    }

    public void addCalledStudent(StudentBeans student) {
        addStudent(student);
    }

    public void clearCalledStudents() {
        clearStudents();
    }

    public BannerBeans getBannerData() {
        return banner;
    }

    public void setBannerData(BannerBeans banner) {
        setBanner(banner);
    }

    /**
     * lastTime and lastUpdate are the same field under two names.
     */
    public long getLastTime() {
        return lastUpdate;
    }

    public void setLastTime(long lastTime) {
        setLastUpdate(lastTime);
    }

    public void setLocationStateListener(LocationStateListener listener) {
        setGeofence(listener);
    }

    /**
     * Stores the decimal text of the number, so 42 becomes "42" for getSchoolId.
     */
    public void setSchoolId(int schoolId) {
        setSchoolId(String.valueOf(schoolId));
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public int getAppType() {
        return appType;
    }

    public String getPhoneNumber() {
        // Gives "" when no user is held in memory. It does not fall back to the stored user.
        return user == null ? "" : user.getUserPhone();
    }

    public boolean isCallsPending() {
        return callsPending;
    }

    public void setCallsPending(boolean callsPending) {
        this.callsPending = callsPending;
    }
}

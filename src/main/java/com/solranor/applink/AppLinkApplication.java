package com.solranor.applink;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import students.StudentListCallback;

/**
 * The application: it starts and ends the car head-unit service and hands it the phone-side
 * student list (the menu screen, once a guardian is logged in).
 */
public class AppLinkApplication extends Application {
    /**
     * Set in onCreate, which runs before any activity or service of the app is created.
     */
    private static AppLinkApplication instance;

    private StudentListCallback studentList;
    private boolean loginShown;
    private boolean choosingSchool;
    /**
     * Main-looper handler: retries run on the UI thread whichever thread schedules them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable object, so every removeCallbacks here can cancel a pending retry; a new lambda
     * each time would not match.
     */
    private final Runnable retryTask = this::startProxy;

    public static AppLinkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Starts the head-unit service, or restarts the proxy of the running one. */
    public void startProxy() {
        // A direct start replaces any pending retry, so the proxy is not started twice.
        handler.removeCallbacks(retryTask);
        AppLinkService service = AppLinkService.getInstance();
        if (service == null) {
            startService(new Intent(this, AppLinkService.class));
        } else {
            service.resetProxy();
        }
    }

    /** Stops the head-unit service. */
    public void endProxy() {
        handler.removeCallbacks(retryTask);
        stopService(new Intent(this, AppLinkService.class));
    }

    /**
     * Only one retry is ever pending: scheduling again drops the earlier one, so only the last
     * delay counts.
     */
    public void scheduleProxyRetry(long delayMillis) {
        handler.removeCallbacks(retryTask);
        handler.postDelayed(retryTask, delayMillis);
    }

    /** The student list the service calls from; null while nobody is logged in. The login screen has gone by then. */
    public void setStudentList(StudentListCallback studentList) {
        this.studentList = studentList;
        loginShown = false;
        // Passed even when null, so a running service drops the list once the guardian logs out.
        refreshServiceStudentList();
    }

    public StudentListCallback getStudentList() {
        return studentList;
    }

    /** Makes the running service work on the current student list. */
    public void refreshServiceStudentList() {
        AppLinkService service = AppLinkService.getInstance();
        if (service != null) {
            service.setStudentRepository(studentList);
        }
    }

    /** The login screen is up: the service need not open it (until the menu takes or gives back the student list). */
    public void markLoginShown() {
        loginShown = true;
    }

    public boolean isLoginShown() {
        return loginShown;
    }

    /** Set while no school is chosen yet: the driver is then asked to enter the school code. */
    public void setChoosingSchool(boolean choosingSchool) {
        this.choosingSchool = choosingSchool;
    }

    public boolean isChoosingSchool() {
        return choosingSchool;
    }
}

/*
 * Mirrors the call-student reply: a result block, a list of StudentBeans, and an Info that carries
 * the call time. Info implements PostProcessingEnabler.PostProcessable. Its postProcess reformats
 * the time for Spanish-language devices before storing it in AppSession. The saved value therefore
 * depends on the device's default locale at the moment postProcess runs.
 */
package com.galraria.fsf_library.Beans.Gson;

import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Beans.PostProcessingEnabler;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.core.AppLogger;
import app.core.AppSession;
import app.core.LogTags;

public class GetCallStudentJson {

    private InfoReturn infoReturn;
    private Info info;
    private ArrayList<StudentBeans> infoStudentCall;

    public Info getInfo() {
        return info;
    }

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public ArrayList<StudentBeans> getInfoStudentCall() {
        return infoStudentCall;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }

    public void setInfoStudentCall(ArrayList<StudentBeans> infoStudentCall) {
        this.infoStudentCall = infoStudentCall;
    }

    public class InfoReturn {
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
     * Serializable as well as post-processable; its one field is the raw call time text.
     */
    public class Info implements Serializable, PostProcessingEnabler.PostProcessable {
        private String infoTimeCall;

        public String getInfoTimeCall() {
            return infoTimeCall;
        }

        @Override
        public void postProcess() {

            // Starts from the raw text, so every path that skips conversion saves the time
            // unchanged.
            String infoCall = infoTimeCall;

            AppLogger.log(LogTags.getTag(), "Info = " + infoTimeCall);

            // Only a default language containing es reaches the conversion. pt and any other
            // language, such as en, keep the server string.
            if(!Locale.getDefault().getLanguage().contains("pt")){
                if(Locale.getDefault().getLanguage().contains("es")){
                    // Turns 24-hour text into 12-hour text with a marker: 14:30 becomes 02:30
                    // followed by the locale's afternoon marker. Both formats use the same default
                    // locale and time zone, so the hour and minute come through unshifted.
                    String inputPattern = "HH:mm";
                    String outputPattern = "hh:mm a";
                    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

                    Date date = null;
                    try {
                        // If parsing fails, date stays null and the time is saved as it came.
                        date = inputFormat.parse(infoTimeCall);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (date != null) infoCall = outputFormat.format(date);

                    AppLogger.log(LogTags.getTag(), "Info = " + infoCall);
                }
            }

            // Runs on every path, so the session receives either the converted time or the raw
            // time.
            AppSession.getInstance().saveCallTime(infoCall);
        }

        public void setInfoTimeCall(String infoTimeCall) {
            this.infoTimeCall = infoTimeCall;
        }
    }
}

package app.core;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CallRules {

    /**
     * Returns true when nowTime falls on a different calendar day, in the default time zone, than
     * the current clock. A threshold of 1 always returns false.
     */
    public static boolean shouldReset(int threshold, long nowTime) {
        String format = "yyyy-MM-dd";
        Date nowDate = new Date(nowTime);
        Date oldDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String stringNowDate = sdf.format(oldDate);
        String stringOldDate = sdf.format(nowDate);

        if (threshold == 1) {
            return false;
        }

        return !stringOldDate.equals(stringNowDate);
    }
}

/*
 * Names the string ids for the outcomes of a call request: success, session expired, maintenance,
 * gate error, time limit and generic error. Most of these have a variant for a student, and
 * success has alternative and first-student wordings.
 */
package res;

import com.solranor.fsfpasb.R;

public final class Strings {
    public static final int successText = R.string.call_success;
    public static final int successStudentText = R.string.call_success_student;
    public static final int successStudentFirstText = R.string.call_success_student_first;
    public static final int successAltText = R.string.call_success_alt;
    public static final int successAltStudentText = R.string.call_success_alt_student;
    public static final int sessionExpiredText = R.string.call_session_expired;
    public static final int sessionExpiredStudentText = R.string.call_session_expired_student;
    public static final int maintenanceText = R.string.call_maintenance;
    public static final int gateErrorText = R.string.call_gate_error;
    public static final int gateErrorStudentText = R.string.call_gate_error_student;
    public static final int limitTimeText = R.string.call_limit_time;
    public static final int limitTimeStudentText = R.string.call_limit_time_student;
    public static final int genericErrorText = R.string.call_generic_error;
    /**
     * The last four ids belong to profile sharing and to the permission prompt with its allow and
     * cancel labels, not to call outcomes.
     */
    public static final int shareProfileText = R.string.share_profile;
    public static final int permissionRationaleText = R.string.permission_rationale;
    public static final int permissionAllowText = R.string.permission_allow;
    public static final int cancelText = R.string.action_cancel;
}

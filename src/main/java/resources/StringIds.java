/*
 * Names the string ids for messages that answer a call: called and called-while-going-to-school,
 * messages for return codes -1, -2, -4 and -5, a default and a connection error.
 */
package resources;

import com.solranor.fsfpasb.R;

public final class StringIds {
    public static final int calledMessage = R.string.fence_called;
    public static final int calledSingleMessage = R.string.fence_called_single;
    public static final int calledGoingToSchoolMessage = R.string.fence_called_going;
    public static final int calledGoingToSchoolSingleMessage = R.string.fence_called_going_single;
    /**
     * Codes -1 and -4, like the two called messages, have a Single variant; -2 and -5 have one
     * message each.
     */
    public static final int callCodeMinus1Message = R.string.fence_code_minus1;
    public static final int callCodeMinus1SingleMessage = R.string.fence_code_minus1_single;
    public static final int callCodeMinus2Message = R.string.fence_code_minus2;
    public static final int callCodeMinus4Message = R.string.fence_code_minus4;
    public static final int callCodeMinus4SingleMessage = R.string.fence_code_minus4_single;
    public static final int callCodeMinus5Message = R.string.fence_code_minus5;
    public static final int defaultCallMessage = R.string.fence_default;
    public static final int connectionErrorMessage = R.string.fence_connection_error;
}

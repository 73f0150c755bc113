/*
 * Aliases the generated ids of the three raw alert resources.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** Raw resource ids. */
public final class RawRes {
    public static final int alert = R.raw.alert;
    public static final int alert2 = R.raw.alert2;
    public static final int alert3 = R.raw.alert3;
}

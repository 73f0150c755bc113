/*
 * Holds three literal ids and two sound ids, named primary and secondary, bound to the R.raw
 * entries alert and alert2.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/**
 * Resource identifiers.
 */
public final class ResourceIdsSeven {

    public static final int idA = 0x7F100002;
    public static final int idB = 0x7F100003;
    public static final int idC = 0x7F100028;
    public static final int primarySound = R.raw.alert;
    public static final int secondarySound = R.raw.alert2;
}

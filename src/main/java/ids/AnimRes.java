/*
 * Gives the three floating action button animation ids short names outside the R class.
 */
package ids;

import com.solranor.fsfpasb.R;

/** Animation ids. */
public final class AnimRes {
    public static final int fabShow = R.anim.fab_show;
    public static final int fabOpen = R.anim.fab_open;
    public static final int fabClose = R.anim.fab_close;
}

/*
 * Holds the floating button's fade-in animation id as a constant.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** Animation ids. */
public final class AnimRes {
    public static final int fabFadeIn = R.anim.fab_fade_in;
}

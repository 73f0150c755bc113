/*
 * Aliases the generated ids of the main and alternate font resources.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/** Font ids. */
public final class FontIds {
    public static final int mainFont = R.font.main_font;
    public static final int alternateFont = R.font.alternate_font;
}

/*
 * Holds two consecutive literal ids and colorItemFont, bound to the R.font entry main_font.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/**
 * Resource identifiers.
 */
public final class ResourceIdsFour {

    public static final int idA = 0x7F080000;
    public static final int idB = 0x7F080001;
    public static final int colorItemFont = R.font.main_font;
}

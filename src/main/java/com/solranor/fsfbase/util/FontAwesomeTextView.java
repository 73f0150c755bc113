/*
 * Text view that centres its content on both axes. The super constructor applies XML attributes
 * first, and initView then sets gravity, so any gravity given in a layout is replaced.
 */
package com.solranor.fsfbase.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class FontAwesomeTextView extends AppCompatTextView {
    /**
     * Only the constructor taking Context and AttributeSet exists, the one the layout inflater
     * calls.
     */
    public FontAwesomeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
    }
}

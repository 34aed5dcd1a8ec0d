package com.dalsavo.pomodorotechnique.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the app's typefaces: 0 body and digits, 1 names and labels (light), 2 bold. System
 * families only, no font files.
 */
public class MyTextView extends TextView {

    private static final Typeface LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static Typeface getTypeface(int type) {
        switch (type) {
            case 1:
                return LIGHT;
            case 2:
                return Typeface.DEFAULT_BOLD;
            default:
                return Typeface.DEFAULT;
        }
    }
}

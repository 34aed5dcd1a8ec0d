/*
 * A plain subclass of the over-scroll refresh layout that adds no behaviour; each constructor
 * hands its arguments unchanged to the matching parent constructor.
 */
package com.dalsavo.pomodorotechnique.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * The history lists' over-scroll container, used in pure scroll mode.
 */
public class MyTwinklingRefreshLayout extends TwinklingRefreshLayout {

    public MyTwinklingRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form, so it is needed when the view is declared in
     * XML.
     */
    public MyTwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

// Stand-in for the TwinklingRefreshLayout library, which is not served.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Hosts one scrolling child. In pure scroll mode a vertical drag past either end of the child moves
 * it by half the pull (at most a quarter of this layout's height), and it springs back on release.
 * It never refreshes or loads more.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private boolean pureScrollMode;
    private int touchSlop;
    private float downX, downY;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPureScrollModeOn(boolean pureScrollModeOn) {
        this.pureScrollMode = pureScrollModeOn;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (!pureScrollMode || child == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // Takes over only a vertical drag that the child cannot scroll any further.
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
                    && !child.canScrollVertically(dy > 0 ? -1 : 1)) {
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (!pureScrollMode || child == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float max = getHeight() / 4f;
                child.setTranslationY(Math.max(-max, Math.min(max, (ev.getY() - downY) / 2)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                child.animate().translationY(0).setDuration(300).start();
                break;
            default:
                break;
        }
        return true;
    }
}

/*
 * Touch callback given the view and event; returns true when the touch was consumed.
 */
package com.dalsavo.pomodorotechnique.adapter;

import android.view.MotionEvent;
import android.view.View;

public interface OnItemTouchListener<T> {
    boolean onItemTouch(View v, MotionEvent e);
}

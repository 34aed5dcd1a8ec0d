/*
 * Long-click callback; its return value tells Android whether the click was consumed.
 */
package com.dalsavo.pomodorotechnique.adapter;

import android.view.View;

public interface OnItemLongClickListener<T> {
    boolean onItemLongClick(View v, T obj,int position);
}

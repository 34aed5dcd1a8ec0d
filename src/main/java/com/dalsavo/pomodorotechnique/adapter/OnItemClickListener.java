/*
 * Click callback that receives the view, its list item and its adapter position.
 */
package com.dalsavo.pomodorotechnique.adapter;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T obj,int position);
}

/*
 * Binds tags to item_tag rows, each showing the tag's icon and name. On the selected row both are
 * tinted with selectedColor; on every other row they use the text_color resource. Neither setter
 * refreshes the list, so a caller that changes selection or colour must notify the adapter itself.
 * Taps on a row go to bindClickListener with the row's position.
 */
package com.dalsavo.pomodorotechnique.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.entity.Tag;

/**
 * The tags to choose from; the tag at selectedPosition is drawn in selectedColor (the current
 * level colour), the others in text_color. Changes show after notifyDataSetChanged.
 */
public class TagAdapter extends BaseListAdapter<Tag> {

    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    /**
     * A resolved colour value, not a resource id: it goes straight to ColorStateList.valueOf,
     * while text_color is first resolved through ContextCompat.
     */
    private int selectedColor;

    public TagAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.item_tag;
    }

    @Override
    protected void convert(ViewHolder holder, int position, Tag item) {
        // For example, with selectedPosition 2, row 2 gets selectedColor and rows 0, 1 and 3 get
        // text_color.
        int color = position == selectedPosition ? selectedColor : ContextCompat.getColor(context, R.color.text_color);
        ImageView icon = getView(holder, R.id.iv_item_tag, ImageView.class);
        icon.setImageResource(item.getImageRes());
        icon.setImageTintList(ColorStateList.valueOf(color));
        TextView name = getView(holder, R.id.tv_item_tag, TextView.class);
        name.setText(item.getNameRes());
        name.setTextColor(color);
        bindClickListener(position, getView(holder, R.id.ly_item_tag, View.class));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}

/*
 * Binds the ring list to item_ring rows through BaseListAdapter, checking the radio button only on
 * the selected position. The selection starts at the ring index stored in AppData.
 * setSelectedPosition moves it and rebinds every row, so exactly one row shows checked when the
 * index is in range. Taps on the radio button and on the whole row both go to bindClickListener
 * with the row's position.
 */
package com.dalsavo.pomodorotechnique.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.entity.Ring;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;

/**
 * The rings to choose from; the row at selectedPosition has its radio button checked.
 */
public class RingAdapter extends BaseListAdapter<Ring> {

    /**当前选中的position**/
    private int selectedPosition;

    public RingAdapter(Context context) {
        super(context);
        // Starts from the stored index, so the saved ring is already checked when the list opens.
        selectedPosition = AppData.getRingIndex();
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.item_ring;
    }

    @Override
    protected void convert(ViewHolder holder, int position, Ring item) {
        RadioButton radioButton = getView(holder, R.id.rb_item_ring, RadioButton.class);
        radioButton.setChecked(position == selectedPosition);
        // The tint uses the current theme's status bar colour, read again on every bind, so a
        // rebind after a theme change picks up the new colour.
        radioButton.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(ThemeUtils.getThemeColor())));
        getView(holder, R.id.tv_item_ring, TextView.class).setText(item.getName());
        // Both the button and the row report the same position, so tapping either one selects the
        // ring.
        bindClickListener(position, radioButton);
        bindClickListener(position, getView(holder, R.id.ly_item_ring, View.class));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Rebinds the rows, so only the new position stays checked.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}

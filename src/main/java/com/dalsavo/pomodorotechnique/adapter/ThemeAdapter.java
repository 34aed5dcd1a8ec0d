/*
 * Binds themes to item_theme rows, painting each swatch with the theme's title colour and showing
 * the check view only on the selected row. The selection starts at -1, so no row is checked.
 * setSelectedPosition redraws every row, so the check mark moves at once. Taps anywhere on a row
 * reach bindClickListener with its position.
 */
package com.dalsavo.pomodorotechnique.adapter;

import android.content.Context;
import android.view.View;

import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.theme.Theme;

/**
 * One swatch per theme in its title colour; the selected one shows a check mark.
 */
public class ThemeAdapter extends BaseListAdapter<Theme> {

    private int selectedPosition = -1;

    public ThemeAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.item_theme;
    }

    @Override
    protected void convert(ViewHolder holder, int position, Theme item) {
        // getTitleColor holds a colour resource id, hence setBackgroundResource rather than
        // setBackgroundColor.
        getView(holder, R.id.v_item_theme, View.class).setBackgroundResource(item.getTitleColor());
        getView(holder, R.id.tv_item_theme_check, View.class)
                .setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        bindClickListener(position, getView(holder, R.id.ly_item_theme, View.class));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}

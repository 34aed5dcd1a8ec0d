/*
 * Shows single History records as a timeline grouped by date. Whether a row shows the date header
 * and the upper and lower connecting lines depends on whether its neighbours have the same date.
 * An unselected row shows the name and duration. A selected row shows its start and end clock
 * times in the theme colour. Selection flags per position live in selectedStates and change
 * through toggleSelected and clearOtherSelections. Those methods touch only the flags, so rows
 * change only after they are bound again.
 */
package com.dalsavo.pomodorotechnique.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.entity.History;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.DateUtils;

public class HistoryInfoAdapter extends BaseListAdapter<History>{

    /**
     * Maps adapter position to selected; a missing key means not selected.
     */
    private SparseArray<Boolean> selectedStates;//用来保存是否被选中的flag

    /**
     * The content view last bound at each position; a recycled view can appear under more than one
     * key.
     */
    private SparseArray<View> itemViews;//用来保存itemview

    public HistoryInfoAdapter(Context context) {
        super(context);
        selectedStates = new SparseArray<>();
        itemViews = new SparseArray<>();
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.item_historyinfo;
    }

    /**
     * Date layout compares the dates of neighbours. Example with dates A, A, B: row 0 shows the
     * header and the lower line with no upper line; row 1 hides the header and shows the upper
     * line but not the lower; row 2 shows the header and neither line.
     */
    @Override
    protected void convert(ViewHolder holder, int position, History item) {
        /**设置日期显示**/
        if(position==0||!getItems().get(position-1).getDate().equals(item.getDate())){
            getView(holder, R.id.ly_historyinfo_date,View.class).setVisibility(View.VISIBLE);
            getView(holder, R.id.line_up,View.class).setVisibility(View.GONE);
        }else {
            getView(holder, R.id.ly_historyinfo_date,View.class).setVisibility(View.GONE);
            getView(holder, R.id.line_up,View.class).setVisibility(View.VISIBLE);
        }

        // The lower line is hidden on the last row or when the next record has another date.
        if(position==getItems().size()-1||!getItems().get(position+1).getDate().equals(item.getDate())){
            getView(holder, R.id.line_down,View.class).setVisibility(View.GONE);
        }else {
            getView(holder, R.id.line_down,View.class).setVisibility(View.VISIBLE);
        }
        if(!selectedStates.get(position, false)){
            getView(holder,R.id.iv_historyinfo_tag,ImageView.class).setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.text_color)));
            getView(holder,R.id.tv_historyinfo_name,TextView.class).setTextColor(context.getResources().getColor(R.color.text_color));
            getView(holder,R.id.tv_historyinfo_time,TextView.class).setTextColor(context.getResources().getColor(R.color.text_color_light));
            getView(holder,R.id.tv_historyinfo_name,TextView.class).setText(item.getP_name());
            // The hours figure is fractional; minutes is the minute count within the hour and is
            // used only below one hour. Example: 5,400,000 ms gives 1.5 and shows "1.5 h".
            // 1,500,000 ms gives 25 and shows "25 m". 30,000 ms gives 0 minutes, which is raised
            // to show "1 m".
            float hours=(item.getEnd_time()-item.getStart_time())/1000.0F/60.0F/60.0F;
            int minutes=(int)((item.getEnd_time()-item.getStart_time())/1000/60%60);
            if(hours<1&&minutes==0){
                minutes=1;
            }
            if(hours>=1){
                getView(holder,R.id.tv_historyinfo_time,TextView.class).setText(String.format("%.1f h",hours));
            }else {
                getView(holder,R.id.tv_historyinfo_time,TextView.class).setText(String.format("%d m",minutes));
            }
            getView(holder,R.id.ly_item_historyinfo_content,View.class).setBackgroundResource(R.color.app_background);
        }else {
            // Selected rows swap the name and duration for the "From" and "To" times, drawn in the
            // current theme colour on the selection background.
            getView(holder,R.id.iv_historyinfo_tag,ImageView.class).setImageTintList(ColorStateList.valueOf(context.getResources().getColor(ThemeUtils.getThemeColor())));
            getView(holder,R.id.tv_historyinfo_name,TextView.class).setTextColor(context.getResources().getColor(ThemeUtils.getThemeColor()));
            getView(holder,R.id.tv_historyinfo_time,TextView.class).setTextColor(context.getResources().getColor(ThemeUtils.getThemeColor()));
            getView(holder,R.id.tv_historyinfo_name,TextView.class).setText("From "+ DateUtils.formatMillis(item.getStart_time(),"HH:mm:ss"));
            getView(holder,R.id.tv_historyinfo_time,TextView.class).setText("To "+DateUtils.formatMillis(item.getEnd_time(),"HH:mm:ss"));
            getView(holder,R.id.ly_item_historyinfo_content,View.class).setBackgroundResource(R.color.history_select);
        }

        // The date header text comes from the start time, so a record is grouped by the day it
        // started.
        getView(holder,R.id.tv_historyinfo_date,TextView.class).setText(DateUtils.formatMillis(item.getStart_time(),"MM/dd/yyyy"));

        getView(holder,R.id.iv_historyinfo_tag,ImageView.class).setImageResource(item.getTag().getHistoryImageRes());

        // The content area reports clicks with this position through the base class listener.
        bindClickListener(position,getView(holder,R.id.ly_item_historyinfo_content,View.class));
        /**标记Tag**/
        getView(holder,R.id.ly_item_historyinfo_content,View.class).setTag(position);
        /**保存View**/
        itemViews.put(position,getView(holder,R.id.ly_item_historyinfo_content,View.class));
    }

    /**
     * Flips the flag; an unknown position counts as false, so the first toggle selects it.
     */
    public void toggleSelected(int position){
        selectedStates.put(position, !selectedStates.get(position,false));
    }

    /**清除其他被选中的标记**/
    public void clearOtherSelections(View v,int position){
        // Walks positions from 0 up to the number of stored views and clears each flagged position
        // other than the given one. Keys are assumed to run from 0 without gaps.
        for(int i=0;i<itemViews.size();i++){
            if(position!=i&&selectedStates.get(i, false)){
                View view=itemViews.get(i);
                // The tag is the Integer position set in convert.
                int tag=(int) view.getTag();
                if(i==tag){
                    toggleSelected(i);
                }else {
                    toggleSelected(i);
                }
            }
        }
    }
}

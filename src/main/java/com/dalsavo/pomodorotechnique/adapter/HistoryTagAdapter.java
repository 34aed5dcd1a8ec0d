/*
 * Shows HistoryTag groups in a date timeline. Each row gets the date text, the image of its first
 * History's tag, its name and its total time as hours or minutes. Neighbouring items are compared
 * with equalsDate, and each row registers the base click listener at its position.
 */
package com.dalsavo.pomodorotechnique.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.entity.HistoryTag;

public class HistoryTagAdapter extends BaseListAdapter<HistoryTag>{
    public HistoryTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.item_history;
    }

    /**
     * The date header shows only above the first entry of each date. line_up and line_down join
     * entries that share a date; the last entry keeps its lower line.
     */
    @Override
    protected void convert(ViewHolder holder, int position, HistoryTag item) {
        /**设置日期显示**/
        if(position==0||!getItems().get(position-1).equalsDate(item)){
            getView(holder, R.id.ly_history_date,View.class).setVisibility(View.VISIBLE);
            getView(holder, R.id.line_up,View.class).setVisibility(View.GONE);
            // Example with dates A then B: row 0 hides its lower line because the next item has
            // another date.
            getView(holder, R.id.line_down,View.class).setVisibility(position<getItems().size()-1&&!getItems().get(position+1).equalsDate(item)?View.GONE:View.VISIBLE);
        }else {
            getView(holder, R.id.ly_history_date,View.class).setVisibility(View.GONE);
            getView(holder, R.id.line_up,View.class).setVisibility(View.VISIBLE);
            if(position<getItems().size()-1&&!getItems().get(position+1).equalsDate(item)){
                getView(holder, R.id.line_down,View.class).setVisibility(View.GONE);
            }else {
                getView(holder, R.id.line_down,View.class).setVisibility(View.VISIBLE);
            }
        }
        getView(holder,R.id.tv_history_date,TextView.class).setText(item.getDateText());

        // Uses the first History, so getHistories must not be empty or get(0) throws.
        getView(holder,R.id.iv_history_tag,ImageView.class).setImageResource(item.getHistories().get(0).getTag().getHistoryImageRes());

        bindClickListener(position,getView(holder,R.id.ly_item_history_content,View.class));

        getView(holder,R.id.tv_history_name,TextView.class).setText(item.getPname());
        // getTime is in milliseconds. 7,200,000 shows "2.0 h", 2,700,000 shows "45 m", and
        // anything under a minute shows "1 m". The remainder taken with % 60 matters only below
        // one hour.
        float hours=item.getTime()/1000.0F/60.0F/60.0F;
        int minutes=(int)(item.getTime()/1000/60%60);
        if(hours<1&&minutes==0){
            minutes=1;
        }
        if(hours>=1){
            getView(holder,R.id.tv_history_time,TextView.class).setText(String.format("%.1f h",hours));
        }else {
            getView(holder,R.id.tv_history_time,TextView.class).setText(String.format("%d m",minutes));
        }

    }
}

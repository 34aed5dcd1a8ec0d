/*
 * Shows the records of one tag chosen in HistoryActivity, together with their total duration. They
 * arrive under keys "024" and "025". The list allows one selected row at a time. The title shows
 * the first record's project name. Tapping the menu area closes the screen with a slide to the
 * right.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.adapter.HistoryInfoAdapter;
import com.dalsavo.pomodorotechnique.adapter.OnItemClickListener;
import com.dalsavo.pomodorotechnique.entity.History;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;
import com.dalsavo.pomodorotechnique.widget.MyTwinklingRefreshLayout;

import java.util.ArrayList;

/**
 * 详细历史类
 */
public class HistoryInfoActivity extends BaseActivity implements
        View.OnClickListener, OnItemClickListener<History> {

    private View titleLayout;
    private View menuLayout;

    private ArrayList<History> histories;
    private TextView titleView;
    private TextView timeView;

    private MyTwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private HistoryInfoAdapter adapter;

    private long time;

    @Override
    public void initData() {
        // Both values must have been put by the opener. A missing "025" yields null, and unboxing
        // it throws.
        time = (Long) getData("025");
        histories = (ArrayList<History>) getData("024");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_historyinfo;
    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_historyinfo_title);
        menuLayout = findView(R.id.ly_ring_menu);
        titleView = (TextView) findView(R.id.tv_historyinfo_title);
        timeView = (TextView) findView(R.id.tv_historyinfo_time);
        refreshLayout = (MyTwinklingRefreshLayout) findView(R.id.tlrly_history);
        recyclerView = (RecyclerView) findView(R.id.rcv_history);
    }

    @Override
    public void initListeners() {
        menuLayout.setOnClickListener(this);
    }

    @Override
    public void setupContent() {
        setStatusBarColor(getResources().getColor(
                ThemeUtils.getThemeColor()));
        titleLayout.setBackgroundResource(ThemeUtils.getThemeTint());
        refreshLayout.setPureScrollModeOn(true);

        adapter = new HistoryInfoAdapter(context);
        adapter.setItemClickCallback(this);
        // The records are copied into the adapter's own list before the adapter is attached.
        adapter.getItems().addAll(histories);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Hours are fractional, and minutes are only the remainder within the hour. 5,400,000 ms
        // gives 1.5 and shows "1.5 H". 150,000 ms gives 0.04 hours and 2 minutes, showing "2 Min".
        // Under a minute the value is raised to 1, so 30,000 ms shows "1 Min" rather than "0 Min".
        float hour = time / 1000f / 60f / 60f;
        int min = (int) (time / 1000 / 60 % 60);
        if (hour < 1 && min == 0) {
            min = 1;
        }
        if (hour >= 1) {
            timeView.setText(String.format("%.1f H", hour));
        } else {
            timeView.setText(String.format("%d Min", min));
        }
        // Needs at least one record. Every tag HistoryActivity builds gets one added right after
        // it is found or created.
        titleView.setText(histories.get(0).getP_name());
        SoundPlayer.loadSounds(this, new int[]{R.raw.button_click});
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void finishWithAnimation() {
        finish();
        // The slide out to the right mirrors the slide in from the right used when HistoryActivity
        // opened this screen.
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        finishWithAnimation();
    }

    @Override
    public void onItemClick(View view, History entity, int position) {
        // Toggles the tapped row, then clears the others, so at most one row stays selected before
        // the whole list is redrawn.
        adapter.toggleSelected(position);
        adapter.clearOtherSelections(view, position);
        adapter.notifyDataSetChanged();
        SoundPlayer.play(R.raw.button_click);
    }

}

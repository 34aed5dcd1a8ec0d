/*
 * Counts the sessions in the list handed over through the shared cache and adds up their
 * durations. initData takes the list out of the cache, so a second read would get null.
 * setupContent colours the status strip and title bar from the current theme, then fills in the
 * count and the total time. A missing list shows 0 sessions and 0 Min. The back area closes the
 * page with the slide-out animation.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.view.View;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.entity.History;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;

import java.util.ArrayList;

/**
 * 成就页面: number of sessions and their total time from the histories handed in as "024".
 */
public class AchievementActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<History> histories;
    private View titleLayout;
    private View backView;
    private TextView numText;
    private TextView timeText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_achievement;
    }

    @Override
    public void initData() {
        // Unchecked cast: the cache stores plain Objects, so the sender must have put an ArrayList
        // of History under this key.
        histories = (ArrayList<History>) getData("024");
    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_achievement_title);
        backView = findView(R.id.ly_achievement_back);
        numText = (TextView) findView(R.id.tv_achievement_num);
        timeText = (TextView) findView(R.id.tv_achievement_time);
    }

    @Override
    public void initListeners() {
        backView.setOnClickListener(this);
    }

    @Override
    public void setupContent() {
        // The status strip takes a colour value, so the resource is resolved here; the title
        // layout takes the resource id directly.
        setStatusBarColor(getResources().getColor(ThemeUtils.getThemeColor()));
        titleLayout.setBackgroundResource(ThemeUtils.getThemeTint());
        int num = 0;
        long time = 0;
        if (histories != null) {
            num = histories.size();
            for (History history : histories) {
                // Durations are in milliseconds. For example, a session from 1,000 to 1,501,000
                // adds 1,500,000 ms, which is 25 minutes.
                time += history.getEnd_time() - history.getStart_time();
            }
        }
        numText.setText(String.valueOf(num));
        // Same units as the history pages: fractional hours from one hour on, else minutes.
        float hour = time / 1000f / 60f / 60f;
        // For example, 5,400,000 ms gives 1.5 h and shows 1.5 H, while 1,800,000 ms gives 0.5 h
        // and falls through to minutes.
        if (hour >= 1) {
            timeText.setText(String.format("%.1f H", hour));
        } else {
            // Integer division truncates, so 119,999 ms shows 1 Min.
            timeText.setText(String.format("%d Min", time / 1000 / 60));
        }
    }

    @Override
    public void onClick(View v) {
        finishWithAnimation();
    }
}

/*
 * Shows the user's recorded sessions grouped three ways (by day, by week and by month) on three
 * swipeable pages. setupContent builds the pages and their adapters first and then loads every
 * record through HistoryDao. The result callback sorts each record into day, week and month tags
 * keyed by date text plus project id, and sums the session durations on each tag. Tapping a tag
 * hands its total time and records to HistoryInfoActivity. The title button hands the whole list
 * to AchievementActivity.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.adapter.GuidePagerAdapter;
import com.dalsavo.pomodorotechnique.adapter.HistoryTagAdapter;
import com.dalsavo.pomodorotechnique.adapter.OnItemClickListener;
import com.dalsavo.pomodorotechnique.db.Callback;
import com.dalsavo.pomodorotechnique.db.dao.HistoryDao;
import com.dalsavo.pomodorotechnique.entity.History;
import com.dalsavo.pomodorotechnique.entity.HistoryTag;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.NumberUtils;
import com.dalsavo.pomodorotechnique.util.ScreenUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;
import com.dalsavo.pomodorotechnique.widget.MyTwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 历史记录页面
 */
public class HistoryActivity extends DrawerActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, OnItemClickListener<HistoryTag> {

    private ViewPager pager;
    private View tagLayout;
    private View nullItemLayout;
    private View nullItemIcon;
    private View selectorView;

    private TextView dayView;
    private TextView weekView;
    private TextView monthView;

    private MyTwinklingRefreshLayout dayRefreshLayout;
    private MyTwinklingRefreshLayout weekRefreshLayout;
    private MyTwinklingRefreshLayout monthRefreshLayout;

    private RecyclerView dayRecyclerView;
    private RecyclerView weekRecyclerView;
    private RecyclerView monthRecyclerView;

    private HistoryTagAdapter dayAdapter;
    private HistoryTagAdapter weekAdapter;
    private HistoryTagAdapter monthAdapter;

    /**
     * Set by the query callback to whatever it returned, null included, and handed on unchanged by
     * the title button in onClick.
     */
    private ArrayList<History> histories;

    @Override
    public void initData() {

    }

    @Override
    protected int getCurrentMenu() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void initViews() {
        tagLayout = findView(R.id.ly_history_tag);
        pager = (ViewPager) findView(R.id.vp_history);
        nullItemLayout = findView(R.id.ly_main_nullitem);
        nullItemIcon = findView(R.id.iv_main_nullitem);
        selectorView = findView(R.id.iv_history_sel);
        dayView = (TextView) findView(R.id.tv_history_day);
        weekView = (TextView) findView(R.id.tv_history_week);
        monthView = (TextView) findView(R.id.tv_history_month);
    }

    @Override
    public void initListeners() {
        setTitleOpClickListener(this);
        dayView.setOnClickListener(this);
        weekView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        pager.setOnPageChangeListener(this);
    }

    @Override
    public void setupContent() {
        setTitle(getString(R.string.menu_history));
        setStatusBarColor(getResources().getColor(ThemeUtils.getThemeColor()));
        setTitleBarColor(getResources().getColor(ThemeUtils.getThemeTint()));
        tagLayout.setBackgroundResource(ThemeUtils.getThemeTint());
        setTitleOpIcon(R.mipmap.ic_achievement);
        setTitleTint(Color.WHITE);
        statusBarView.setBackgroundResource(R.color.transparent);
        setupPages();
        // The empty-state image is two thirds of the short screen side wide, with its height
        // scaled by 633/760 in integer math. A short side of 1080 gives 720 wide and 720*633/760 =
        // 599 high.
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                ScreenUtils.getShortSide(this) * 2 / 3,
                ScreenUtils.getShortSide(this) * 2 / 3 * 633 / 760);
        nullItemIcon.setLayoutParams(ivParams);
        // The tab underline is one third of the short side wide, one slot per tab. onPageScrolled
        // moves it by the same third.
        RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(
                ScreenUtils.getShortSide(this) / 3,
                getResources().getDimensionPixelSize(R.dimen.dp_view_margin_micro));
        selectorView.setLayoutParams(svParams);
        // Must follow setupPages, because the result callback writes into the three adapters
        // created there.
        loadHistories();
        SoundPlayer.loadSounds(this, new int[]{R.raw.button_click});
    }

    @Override
    public void onViewReady() {

    }

    /**
     * Linear scan for a tag whose date text and project id both match, otherwise a new tag is
     * appended. The project name is stored only at creation, so a later record with the same id
     * but another name keeps the first name. Tags stay in the order their keys first appear.
     */
    private HistoryTag findOrCreateTag(String dateText, long pid, String pname,
                                       ArrayList<HistoryTag> collection) {
        for (HistoryTag tag : collection) {
            if (tag.getDateText().equals(dateText) && tag.getPid() == pid) {
                return tag;
            }
        }
        HistoryTag tag = new HistoryTag();
        tag.setDateText(dateText);
        tag.setPid(pid);
        tag.setPname(pname);
        collection.add(tag);
        return tag;
    }

    /**
     * The three pages are inflated from the same layout in the order day, week, month. That order
     * is what indices 0, 1 and 2 mean in onClick and onPageScrolled. All three adapters report
     * item clicks to this activity.
     */
    private void setupPages() {
        ArrayList<View> pages = new ArrayList<>();

        View pageOneView = getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        dayRefreshLayout = (MyTwinklingRefreshLayout) pageOneView.findViewById(R.id.tlrly);
        dayRecyclerView = (RecyclerView) pageOneView.findViewById(R.id.rcv);
        pages.add(pageOneView);

        View pageTwoView = getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        weekRefreshLayout = (MyTwinklingRefreshLayout) pageTwoView.findViewById(R.id.tlrly);
        weekRecyclerView = (RecyclerView) pageTwoView.findViewById(R.id.rcv);
        pages.add(pageTwoView);

        View pageThreeView = getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        monthRefreshLayout = (MyTwinklingRefreshLayout) pageThreeView.findViewById(R.id.tlrly);
        monthRecyclerView = (RecyclerView) pageThreeView.findViewById(R.id.rcv);
        pages.add(pageThreeView);

        GuidePagerAdapter adapter = new GuidePagerAdapter(pages);
        pager.setAdapter(adapter);

        dayRefreshLayout.setPureScrollModeOn(true);
        weekRefreshLayout.setPureScrollModeOn(true);
        monthRefreshLayout.setPureScrollModeOn(true);

        dayAdapter = new HistoryTagAdapter(context);
        dayAdapter.setItemClickCallback(this);
        dayRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        dayRecyclerView.setAdapter(dayAdapter);

        weekAdapter = new HistoryTagAdapter(context);
        weekAdapter.setItemClickCallback(this);
        weekRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        weekRecyclerView.setAdapter(weekAdapter);

        monthAdapter = new HistoryTagAdapter(context);
        monthAdapter.setItemClickCallback(this);
        monthRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        monthRecyclerView.setAdapter(monthAdapter);
    }

    /**
     * Loads the records and rebuilds all three tag lists from scratch on each call. A null or
     * empty result only shows the empty-state layout and leaves the adapters as they were.
     */
    private void loadHistories() {
        new HistoryDao().queryHistory(0, new Callback<ArrayList<History>>() {
            @Override
            public void onResult(int code, ArrayList<History> result) {
                histories = result;
                if (result != null && result.size() != 0) {
                    nullItemLayout.setVisibility(View.GONE);
                    ArrayList<HistoryTag> dayCollection = new ArrayList<HistoryTag>();
                    ArrayList<HistoryTag> weekCollection = new ArrayList<HistoryTag>();
                    ArrayList<HistoryTag> monthCollection = new ArrayList<HistoryTag>();
                    // One Calendar is reused for every record. Each week step therefore resets
                    // year, month and day before moving, because the previous add shifted it. The
                    // time of day is kept from when the instance was created.
                    Calendar calendar = Calendar.getInstance();
                    for (History history : result) {
                        // The date is read by fixed positions: year from chars 0-3, month from
                        // 5-6, day from 8-9. A date shorter than ten characters makes substring
                        // throw.
                        int year = NumberUtils.parseIntSafe(history.getDate()
                                .substring(0, 4));
                        int month = NumberUtils.parseIntSafe(history.getDate()
                                .substring(5, 7));
                        int day = NumberUtils.parseIntSafe(history.getDate()
                                .substring(8, 10));
                        // The duration is end minus start. HistoryInfoActivity turns the sum into
                        // hours and minutes by dividing by 1000, so it is treated as milliseconds.
                        long time = history.getEnd_time()
                                - history.getStart_time();

                        // Handling the history collection by every day.
                        HistoryTag dayTag = findOrCreateTag(String.format("%02d/%02d/%04d",
                                month, day, year), history.getP_id(), history.getP_name(), dayCollection);
                        dayTag.getHistories().add(history);
                        dayTag.setTime(dayTag.getTime() + time);

                        log("test", history.getDate() + ":" + year + ":"
                                + month + ":" + day);

                        // Handling the history collection by every week.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting (value
                        // - 1) lands on the week's Sunday. A Wednesday (4) moves back 3 days.
                        calendar.add(Calendar.DATE,
                                -(calendar.get(Calendar.DAY_OF_WEEK) - 1));
                        String start = String.format("%02d/%02d/%04d",
                                calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DAY_OF_MONTH),
                                calendar.get(Calendar.YEAR));
                        calendar.get(Calendar.YEAR);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        // Adding (7 - value) lands on the week's Saturday, so a Wednesday (4)
                        // moves forward 3 days. The Sunday-to-Saturday span becomes the week key.
                        calendar.add(Calendar.DATE,
                                7 - calendar.get(Calendar.DAY_OF_WEEK));
                        String end = String.format("%02d/%02d/%04d",
                                calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DAY_OF_MONTH),
                                calendar.get(Calendar.YEAR));
                        // If that Saturday, at the kept time of day, is not yet past, the week is
                        // the current one and its end shows the "today" string instead.
                        if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
                            end = getString(R.string.today);
                        }

                        HistoryTag weekTag = findOrCreateTag(start + " - " + end, history.getP_id(), history.getP_name(), weekCollection);
                        weekTag.getHistories().add(history);
                        weekTag.setTime(weekTag.getTime() + time);

                        // Handling the history collection by every month.
                        HistoryTag monthTag = findOrCreateTag(String.format("%02d/%04d",
                                month, year),
                                history.getP_id(), history.getP_name(), monthCollection);
                        monthTag.getHistories().add(history);
                        monthTag.setTime(monthTag.getTime() + time);
                    }

                    // Each adapter receives its list and is told to redraw everything, since the
                    // lists are wholly new.
                    dayAdapter.setItems(dayCollection);
                    dayAdapter.notifyDataSetChanged();

                    weekAdapter.setItems(weekCollection);
                    weekAdapter.notifyDataSetChanged();

                    monthAdapter.setItems(monthCollection);
                    monthAdapter.notifyDataSetChanged();
                } else {
                    nullItemLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // This id belongs to the title action button registered through setTitleOpClickListener.
        // Key "024" is the same one onItemClick uses for a single tag's records.
        if (v.getId() == R.id.iv_drawer_title_op) {
            putData("024", histories);
            openPage(AchievementActivity.class);
            overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.slide_null);
        } else if (v.getId() == R.id.tv_history_day) {
            pager.setCurrentItem(0);
        } else if (v.getId() == R.id.tv_history_week) {
            pager.setCurrentItem(1);
        } else if (v.getId() == R.id.tv_history_month) {
            pager.setCurrentItem(2);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // The width is rounded down to an int before the float offset is applied. With a short
        // side of 1080, a scroll halfway from page 1 to page 2 gives x = 360 * 1.5 = 540.
        selectorView.setX(ScreenUtils.getShortSide(this) / 3 * (position + positionOffset));
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(View view, HistoryTag entity, int position) {
        // The total is a long and is boxed to Long, which matches the cast in
        // HistoryInfoActivity.initData. Both keys must be set before openPage, because the next
        // screen reads them in initData.
        putData("025", entity.getTime());
        putData("024", entity.getHistories());
        openPage(HistoryInfoActivity.class);
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
        SoundPlayer.play(R.raw.button_click);
    }
}

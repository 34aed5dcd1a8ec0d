/*
 * Shows the user's recorded focus time as statistics, either as a ring chart of one day, month or
 * year, or as a line chart of seven such periods per tag. loadStatistics reads every History
 * record once, sums durations per tag into day, month and year maps, and then calls refreshChart.
 * refreshChart reads the shared date fields, periodType, chartMode and tagVisible, and passes its
 * results to drawCircleChart or drawLineChart. Period taps, the title toggle, legend taps and
 * horizontal swipes all change that shared state and then call refreshChart again, with swipes
 * first sliding the chart off screen.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.db.Callback;
import com.dalsavo.pomodorotechnique.db.dao.HistoryDao;
import com.dalsavo.pomodorotechnique.entity.History;
import com.dalsavo.pomodorotechnique.entity.Statistic;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.DateUtils;
import com.dalsavo.pomodorotechnique.util.ScreenUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;
import com.dalsavo.pomodorotechnique.widget.ChartCircleView;
import com.dalsavo.pomodorotechnique.widget.ChartLineView;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosted by DrawerActivity, which calls the overridden hooks below; this class is also the click
 * and touch listener for its own views.
 */
public class StatisticsActivity extends DrawerActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Placeholder shown when AppData.isExpired() returns false; it holds notGodImage and the
     * upgrade link.
     */
    private View notGodLayout;
    /**
     * Layout holding the real charts, shown when AppData.isExpired() returns true.
     */
    private View godLayout;
    private ImageView notGodImage;
    private TextView upgradeText;
    private TextView dayOrWeekText;
    private TextView monthText;
    private TextView yearText;
    private TextView circleWeekText;
    private TextView circleDateText;
    private TextView dateRangeText;
    private ImageView periodSelectorImage;

    /**
     * Touch target for swipes while the ring chart is shown.
     */
    private View chartContainer;
    /**
     * Touch target for swipes while the line chart is shown; it is hidden in ring mode.
     */
    private View lineContainer;
    private View tagLayout;

    /**
     * Chart that stays in place and shows the current data.
     */
    private ChartCircleView circleChart;
    /**
     * Second ring chart, parked one screen width off to the left; during a swipe it slides in from
     * the side the user drags away from.
     */
    private ChartCircleView circleChartAnim;
    private ChartLineView lineChart;
    /**
     * Line-chart counterpart of circleChartAnim, moved the same way.
     */
    private ChartLineView animatedLineChart;
    private View circleLayout;
    private View circleTextLayout;
    private View chartLayout;
    private View lineXLayout;
    private View lineYLayout;

    /**
     * Array lengths must match the views bound in initViews: four circle legend slots (three named
     * plus "other") and ten line legend slots.
     */
    private TextView[] xLabels = new TextView[7];
    private TextView[] yLabels = new TextView[7];
    private ImageView[] tagDots = new ImageView[4];
    private ImageView[] lineDots = new ImageView[10];
    private TextView[] tagNames = new TextView[4];
    private TextView[] tagPercents = new TextView[4];
    private TextView[] lineNames = new TextView[10];
    private FlowLayout tagFlowLayout;

    /**
     * Kept so a second period tap can pause a selector slide that is still running before a new
     * one starts.
     */
    private ObjectAnimator periodSelectorAnimator;

    /**
     * Keyed "yyyy-MM-dd"; each value holds one Statistic per tag with the summed time of that key.
     */
    private HashMap<String, ArrayList<Statistic>> statisticsByDay;
    /**
     * Keyed by the first seven characters of the date, which refreshChart builds as "yyyy-MM".
     */
    private HashMap<String, ArrayList<Statistic>> statisticsByMonth;
    /**
     * Keyed by the four-character year.
     */
    private HashMap<String, ArrayList<Statistic>> statisticsByYear;

    /**
     * Date the charts show, in the ring mode the single period and in line mode the newest of the
     * seven periods; starts as today in setupContent.
     */
    private int dayOfMonth;
    /**
     * Stored with the date so the swipe code can compare all four fields against today's calendar.
     */
    private int dayOfWeek;
    /**
     * One-based month, unlike Calendar.MONTH, so every Calendar.set call below subtracts one.
     */
    private int monthOfYear;
    private int currentYear;

    // 0: day, 1: month, 2: year
    private int periodType = 0;
    // 0: circle chart, 1: line chart
    private int chartMode = 0;

    private final int defaultPeriod = 1;

    /**
     * Swipe state: x and time at ACTION_DOWN, used to measure drag distance and fling speed.
     */
    private float touchDownX;
    private long touchDownTime;
    /**
     * The last two distinct x values seen, whose difference tells the direction of the final
     * movement step.
     */
    private float lastTouchX;
    private float previousTouchX;

    /**
     * Visibility of each tag's line in the line chart, indexed by tag id minus one; ten entries
     * match the ten legend slots.
     */
    private boolean[] tagVisible = new boolean[10];

    /**
     * Message 1 redraws without the entry animation; period taps post it 150 ms after switchPeriod
     * has already drawn an animated refresh.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                refreshChart(false);
            }
        }
    };

    @Override
    protected int getCurrentMenu() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_statistics;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        notGodLayout = findView(R.id.ly_statistics_notgod);
        godLayout = findView(R.id.ly_statistics_god);
        notGodImage = (ImageView) findView(R.id.iv_statistics_notgod);
        upgradeText = (TextView) findView(R.id.tv_staticstics_upgrade);
        dateRangeText = (TextView) findView(R.id.tv_staticstics_date);
        dayOrWeekText = (TextView) findView(R.id.tv_statistics_dayorweek);
        monthText = (TextView) findView(R.id.tv_statistics_month);
        yearText = (TextView) findView(R.id.tv_statistics_year);
        periodSelectorImage = (ImageView) findView(R.id.iv_statistics_sel);
        chartContainer = findView(R.id.ly_statistics_cicle);
        tagLayout = findView(R.id.ly_statistics_tag);
        lineContainer = findView(R.id.ly_statistics_clv);
        circleChart = (ChartCircleView) findView(R.id.ccv_statistics);
        circleChartAnim = (ChartCircleView) findView(R.id.ccv_statistics_ani);
        lineChart = (ChartLineView) findView(R.id.clv_statistics);
        animatedLineChart = (ChartLineView) findView(R.id.clv_statistics_ani);
        circleLayout = findView(R.id.ly_statistics_circle);
        circleWeekText = (TextView) findView(R.id.tv_statistics_circle_week);
        circleDateText = (TextView) findView(R.id.tv_statistics_circle_date);
        circleTextLayout = findView(R.id.ly_statistics_ccv_text);
        lineXLayout = findView(R.id.ly_statistics_clv_x);
        lineYLayout = findView(R.id.ly_statistics_clv_y);
        chartLayout = findView(R.id.ly_statistics_chart);

        tagDots[0] = (ImageView) findView(R.id.iv_statistic_0);
        tagDots[1] = (ImageView) findView(R.id.iv_statistic_1);
        tagDots[2] = (ImageView) findView(R.id.iv_statistic_2);
        tagDots[3] = (ImageView) findView(R.id.iv_statistic_3);

        tagNames[0] = (TextView) findView(R.id.tv_statistic_tag_0);
        tagNames[1] = (TextView) findView(R.id.tv_statistic_tag_1);
        tagNames[2] = (TextView) findView(R.id.tv_statistic_tag_2);
        tagNames[3] = (TextView) findView(R.id.tv_statistic_tag_3);

        tagPercents[0] = (TextView) findView(R.id.tv_statistic_percent_0);
        tagPercents[1] = (TextView) findView(R.id.tv_statistic_percent_1);
        tagPercents[2] = (TextView) findView(R.id.tv_statistic_percent_2);
        tagPercents[3] = (TextView) findView(R.id.tv_statistic_percent_3);

        xLabels[0] = (TextView) findView(R.id.tv_staticstics_linechart_x0);
        xLabels[1] = (TextView) findView(R.id.tv_staticstics_linechart_x1);
        xLabels[2] = (TextView) findView(R.id.tv_staticstics_linechart_x2);
        xLabels[3] = (TextView) findView(R.id.tv_staticstics_linechart_x3);
        xLabels[4] = (TextView) findView(R.id.tv_staticstics_linechart_x4);
        xLabels[5] = (TextView) findView(R.id.tv_staticstics_linechart_x5);
        xLabels[6] = (TextView) findView(R.id.tv_staticstics_linechart_x6);

        yLabels[0] = (TextView) findView(R.id.tv_staticstics_linechart_y0);
        yLabels[1] = (TextView) findView(R.id.tv_staticstics_linechart_y1);
        yLabels[2] = (TextView) findView(R.id.tv_staticstics_linechart_y2);
        yLabels[3] = (TextView) findView(R.id.tv_staticstics_linechart_y3);
        yLabels[4] = (TextView) findView(R.id.tv_staticstics_linechart_y4);
        yLabels[5] = (TextView) findView(R.id.tv_staticstics_linechart_y5);
        yLabels[6] = (TextView) findView(R.id.tv_staticstics_linechart_y6);

        tagFlowLayout = (FlowLayout) findView(R.id.fl_statistic);

        lineDots[0] = (ImageView) findView(R.id.iv_statistic_line_0);
        lineDots[1] = (ImageView) findView(R.id.iv_statistic_line_1);
        lineDots[2] = (ImageView) findView(R.id.iv_statistic_line_2);
        lineDots[3] = (ImageView) findView(R.id.iv_statistic_line_3);
        lineDots[4] = (ImageView) findView(R.id.iv_statistic_line_4);
        lineDots[5] = (ImageView) findView(R.id.iv_statistic_line_5);
        lineDots[6] = (ImageView) findView(R.id.iv_statistic_line_6);
        lineDots[7] = (ImageView) findView(R.id.iv_statistic_line_7);
        lineDots[8] = (ImageView) findView(R.id.iv_statistic_line_8);
        lineDots[9] = (ImageView) findView(R.id.iv_statistic_line_9);

        lineNames[0] = (TextView) findView(R.id.tv_statistic_line_0);
        lineNames[1] = (TextView) findView(R.id.tv_statistic_line_1);
        lineNames[2] = (TextView) findView(R.id.tv_statistic_line_2);
        lineNames[3] = (TextView) findView(R.id.tv_statistic_line_3);
        lineNames[4] = (TextView) findView(R.id.tv_statistic_line_4);
        lineNames[5] = (TextView) findView(R.id.tv_statistic_line_5);
        lineNames[6] = (TextView) findView(R.id.tv_statistic_line_6);
        lineNames[7] = (TextView) findView(R.id.tv_statistic_line_7);
        lineNames[8] = (TextView) findView(R.id.tv_statistic_line_8);
        lineNames[9] = (TextView) findView(R.id.tv_statistic_line_9);
    }

    @Override
    public void initListeners() {
        dayOrWeekText.setOnClickListener(this);
        monthText.setOnClickListener(this);
        yearText.setOnClickListener(this);
        upgradeText.setOnClickListener(this);
        setTitleOpClickListener(this);
        chartContainer.setOnTouchListener(this);
        lineContainer.setOnTouchListener(this);
        for (int i = 0; i < lineNames.length; i++) {
            lineNames[i].setOnClickListener(this);
        }
    }

    /**
     * Runs before any data exists: it themes the screen, sets the shown date to today, sizes
     * labels and the selector, and starts the asynchronous load.
     */
    @Override
    public void setupContent() {
        setTitle(getString(R.string.menu_statics));
        setStatusBarColor(getResources().getColor(ThemeUtils.getThemeColor()));
        setTitleBarColor(getResources().getColor(ThemeUtils.getThemeTint()));
        setTitleTint(Color.WHITE);
        tagLayout.setBackgroundColor(getResources().getColor(ThemeUtils.getThemeTint()));
        setTitleOpIcon(R.mipmap.ic_statistics_line);
        upgradeText.setTextColor(getResources().getColor(ThemeUtils.getThemeTint()));
        upgradeText.getPaint().setFlags(upgradeText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // All four date fields come from one Calendar so they agree with each other.
        Calendar c = Calendar.getInstance();
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        monthOfYear = c.get(Calendar.MONTH) + 1;
        currentYear = c.get(Calendar.YEAR);
        updateDateRangeText();

        // Each y label gets a seventh of the short screen side minus six separator widths. With a
        // short side of 1087 and a 1 px separator that is (1087 - 6) / 7 = 154 px. One
        // LayoutParams object is shared by all seven labels.
        LinearLayout.LayoutParams yLap = new LinearLayout.LayoutParams((ScreenUtils.getShortSide(this) - getResources().getDimensionPixelSize(R.dimen.px_line) * 6) / 7, 0);
        yLap.weight = 1.0f;
        for (TextView yLabel : yLabels) {
            yLabel.setLayoutParams(yLap);
        }

        // The DAO callback ends in refreshChart(true), so the first chart appears only after the
        // query returns.
        loadStatistics();
        resetTagVisibility();

        // Both animated copies start one full screen width left of the chart, out of view until a
        // swipe moves them.
        circleChartAnim.setX(-ScreenUtils.getShortSide(this));
        animatedLineChart.setX(-ScreenUtils.getShortSide(this));

        // Four -1 slots and an empty series give the copies a defined empty state before any swipe
        // shows them.
        circleChartAnim.setPercents(new float[] {-1, -1, -1, -1}, 1f);
        animatedLineChart.setData(new ArrayList<ArrayList<Statistic>>(), 1f);

        // The selector bar is one third of the short side wide, matching the three period tabs
        // that switchPeriod slides it across.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ScreenUtils.getShortSide(this) / 3, getResources().getDimensionPixelSize(R.dimen.dp_view_margin_micro));
        periodSelectorImage.setLayoutParams(rlp);
    }

    /**
     * Makes every tag's line visible again; called at setup and whenever the chart mode toggles.
     */
    private void resetTagVisibility() {
        for (int i = 0; i < tagVisible.length; i++) {
            tagVisible[i] = true;
        }
    }

    /**
     * Fresh maps replace any earlier ones before the query fills them.
     */
    private void loadStatistics() {
        statisticsByDay = new HashMap<>();
        statisticsByMonth = new HashMap<>();
        statisticsByYear = new HashMap<>();

        // The callback is the only place the maps are filled, and it redraws the chart itself when
        // done.
        new HistoryDao().queryHistory(0, new Callback<ArrayList<History>>() {

            @Override
            public void onResult(int resultCode, ArrayList<History> histories) {
                // Each record is added under three keys cut from its date string, so one record
                // counts toward its day, its month and its year. The date must be at least seven
                // characters for the month substring.
                for (History history : histories) {
                    addHistory(history.getDate(), history, statisticsByDay);
                    addHistory(history.getDate().substring(0, 7), history, statisticsByMonth);
                    addHistory(history.getDate().substring(0, 4), history, statisticsByYear);
                }

                // Every list is sorted with Statistic's own ordering; refreshChart takes its first
                // three entries as the named ring slots and merges the rest into "other".
                for (Map.Entry<String, ArrayList<Statistic>> stringArrayListEntry : statisticsByDay.entrySet()) {
                    Collections.sort(stringArrayListEntry.getValue());
                }
                for (Map.Entry<String, ArrayList<Statistic>> stringArrayListEntry : statisticsByMonth.entrySet()) {
                    Collections.sort(stringArrayListEntry.getValue());
                }
                for (Map.Entry<String, ArrayList<Statistic>> stringArrayListEntry : statisticsByYear.entrySet()) {
                    Collections.sort(stringArrayListEntry.getValue());
                }
                // Animated, because this is the first time data is shown.
                refreshChart(true);
            }
        });


    }

    /**
     * Draws the current mode from the maps. In ring mode it reads one period and fills the four
     * legend slots. In line mode it builds one seven-point series per tag, fills the ten legend
     * slots, and passes on only the series of visible tags. The animating flag is passed straight
     * to the draw method.
     */
    private void refreshChart(boolean animating) {
        if (chartMode == 0) {
            circleLayout.setVisibility(View.VISIBLE);
            tagFlowLayout.setVisibility(View.GONE);
            long totalTime = 0;
            ArrayList<Statistic> currentStatists;
            // Keys are built with zero padding so they match the date strings used as map keys,
            // for example 2024, 3 and 5 give "2024-03-05".
            if (periodType == 0) {
                currentStatists = statisticsByDay.get(String.format("%04d-%02d-%02d", currentYear, monthOfYear, dayOfMonth));
            } else if (periodType == 1) {
                currentStatists = statisticsByMonth.get(String.format("%04d-%02d", currentYear, monthOfYear));
            } else {
                currentStatists = statisticsByYear.get(String.format("%04d", currentYear));
            }
            // A period with no records is treated as an empty list, so all four legend slots
            // become invisible.
            if (currentStatists == null) {
                currentStatists = new ArrayList<>();
            }
            for (Statistic currentStatist : currentStatists) {
                totalTime += currentStatist.getTime();
            }
            // Slots with no data stay at -1, the same value setupContent gives the animated copy
            // before any data exists.
            float[] circlePercents = new float[]{-1, -1, -1, -1};
            // Slot 3 stands for "other": it is shown once a fourth statistic exists and takes the
            // share left after the first three.
            for (int i = 0; i < 4; i++) {
                if (i < currentStatists.size()) {
                    tagDots[i].setVisibility(View.VISIBLE);
                    tagNames[i].setVisibility(View.VISIBLE);
                    tagDots[i].setImageResource(ThemeUtils.getRingColor(i));
                    tagPercents[i].setVisibility(View.VISIBLE);
                    Statistic s = currentStatists.get(i);
                    // Shares come from the summed times. Tag times 50, 30, 10, 5 and 5 give a
                    // total of 100 and shares 0.5, 0.3 and 0.1, and slot 3 gets 1 - 0.9 = 0.1 for
                    // the last two tags together.
                    if (i != 3) {
                        circlePercents[i] = (float) s.getTime() / (float) totalTime;
                        tagNames[i].setText(s.getTag().getNameRes());
                    } else {
                        // A remainder instead of the fourth tag's own share, so the "other" slot
                        // covers every tag past the third and the four slots add up to one.
                        circlePercents[i] = 1f - circlePercents[0] - circlePercents[1] - circlePercents[2];
                        tagNames[i].setText(getString(R.string.other1));
                    }
                    // p is the share in thousandths of a percent, so p / 1000 is the whole
                    // percent. A share of 0.25 gives p = 25000 and whole percent 25.
                    int p = (int) (circlePercents[i] * 100000);
                    SpannableStringBuilder spannableStringBuilder;
                    // Above 10 percent, a zero tenths digit prints a whole number: 0.25 gives
                    // "25%". A share of 0.375 gives p = 37500 and tenths digit 5, so the next
                    // branch prints "37.5%". At 10 percent or below, the tens digit p / 10000
                    // chooses one decimal when it is zero and two when it is one.
                    if (p / 1000 > 10 && (p / 100) % 10 == 0) {
                        spannableStringBuilder = new SpannableStringBuilder(String.format("%d", (p / 1000)) + "%");
                    } else if (p / 1000 > 10) {
                        spannableStringBuilder = new SpannableStringBuilder(String.format("%.1f", ((float) p / 1000.0f)) + "%");
                    } else if ((p / 10000) % 10 == 0) {
                        spannableStringBuilder = new SpannableStringBuilder(String.format("%.1f", ((float) p / 1000.0f)) + "%");
                    } else {
                        spannableStringBuilder = new SpannableStringBuilder(String.format("%.2f", ((float) p / 1000.0f)) + "%");
                    }
                    // The large size covers every character except the last one, the percent sign,
                    // which keeps the view's own size.
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.sp_title)), 0, spannableStringBuilder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tagPercents[i].setText(spannableStringBuilder);
                } else {
                    tagDots[i].setVisibility(View.INVISIBLE);
                    tagNames[i].setVisibility(View.INVISIBLE);
                    tagPercents[i].setVisibility(View.INVISIBLE);
                }
            }
            drawCircleChart(circlePercents, animating);
        } else {
            circleLayout.setVisibility(View.GONE);
            tagFlowLayout.setVisibility(View.VISIBLE);

            // One series per tag, each a list of seven Statistics from oldest to newest; index 0
            // of each series also supplies the tag for the legend.
            ArrayList<ArrayList<Statistic>> lineValues = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                // i counts periods back from the shown date: 0 is that date and 6 is six periods
                // earlier. Its x label goes in slot 6 - i, so the newest period is rightmost.
                if (periodType == 0) {
                    Calendar cl = Calendar.getInstance();
                    cl.set(currentYear, monthOfYear - 1, dayOfMonth);
                    cl.add(Calendar.DATE, -1 * i);

                    ArrayList<Statistic> dayTimes = statisticsByDay.get(String.format("%04d-%02d-%02d", cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH)));
                    padStatistics(dayTimes, lineValues, i);
                    // Day mode labels each point with the weekday of that day.
                    xLabels[6 - i].setText(DateUtils.weekdayAbbr(cl.get(Calendar.DAY_OF_WEEK)));
                } else if (periodType == 1) {
                    Calendar cl = Calendar.getInstance();
                    cl.set(currentYear, monthOfYear - 1, dayOfMonth);
                    cl.add(Calendar.MONTH, -1 * i);

                    ArrayList<Statistic> monthTimes = statisticsByMonth.get(String.format("%04d-%02d", cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1));
                    padStatistics(monthTimes, lineValues, i);
                    xLabels[6 - i].setText(String.format("%04d/%02d", cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1));

                } else {
                    Calendar cl = Calendar.getInstance();
                    cl.set(currentYear, monthOfYear - 1, dayOfMonth);
                    cl.add(Calendar.YEAR, -1 * i);

                    ArrayList<Statistic> yearTimes = statisticsByYear.get(String.format("%04d", cl.get(Calendar.YEAR)));
                    padStatistics(yearTimes, lineValues, i);
                    xLabels[6 - i].setText("" + cl.get(Calendar.YEAR));
                }
            }
            // Slots past the number of series are removed from the legend with GONE, so the
            // FlowLayout closes up the space.
            for (int i = 0; i < lineDots.length; i++) {
                if (i < lineValues.size()) {
                    lineDots[i].setVisibility(View.VISIBLE);
                    lineNames[i].setVisibility(View.VISIBLE);
                    log("test", "i:" + i + " " + ((int) lineValues.get(i).get(0).getTag().getId() - 1));
                    // The tag id minus one is used as the index for both the tag colour and
                    // tagVisible, so ids are expected to run from 1 to 10.
                    lineDots[i].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ThemeUtils.getTagColor((int) lineValues.get(i).get(0).getTag().getId() - 1))));
                    lineNames[i].setText(lineValues.get(i).get(0).getTag().getNameRes());
                    // A selected dot marks a tag whose line is drawn; an unselected dot marks one
                    // that has been tapped off.
                    if ( tagVisible[(int) lineValues.get(i).get(0).getTag().getId() - 1]) {
                        lineDots[i].setBackgroundResource(R.mipmap.ic_dot_sel);
                    } else {
                        lineDots[i].setBackgroundResource(R.mipmap.ic_dot);
                    }
                } else {
                    lineDots[i].setVisibility(View.GONE);
                    lineNames[i].setVisibility(View.GONE);
                }
            }

            // Hidden tags stay in the legend but are left out of the data given to the chart, so
            // tapping a name toggles its line without losing the legend entry.
            ArrayList<ArrayList<Statistic>> visibleLineValues = new ArrayList<>();
            for (int i = 0; i < lineValues.size(); i++) {
                if (tagVisible[(int) lineValues.get(i).get(0).getTag().getId() - 1]) {
                    visibleLineValues.add(lineValues.get(i));
                }
                // The zero-based index is stored as a Long on the name view; onClick casts it back
                // to Long to flip that tag's tagVisible entry.
                lineNames[i].setTag(lineValues.get(i).get(0).getTag().getId() - 1L);
            }

            // Only the visible series go to the chart, so its maximum, and with it the y labels,
            // comes from the shown lines alone.
            drawLineChart(visibleLineValues, animating);
        }
    }

    // Prepends the values of period i to each tag's series, filling missing tags with zero statistics
    private void padStatistics(ArrayList<Statistic> periodStatistics, ArrayList<ArrayList<Statistic>> lineValues, int i) {
        // A period with no records that comes before any tag has appeared adds nothing. Called in
        // order i = 0 to 6, it leaves every series holding i + 1 entries, newest period last.
        // Example: tag A only at i = 0 and 2, tag B only at i = 1. That gives A = [a2, 0, a0] and
        // B = [0, b1, 0].
        if (periodStatistics == null && lineValues.size() == 0) {
            return;
        } else if (periodStatistics == null) {
            // An empty period prepends a zero for every known tag so all series stay aligned.
            for (int j = 0; j < lineValues.size(); j++) {
                lineValues.get(j).add(0, Statistic.getZeroStatistic(lineValues.get(j).get(0).getTag()));
            }
        } else {
            // A tag already in the list gets its value prepended. A new tag gets its value
            // followed by i zeros for the newer periods it was missing from.
            for (Statistic s : periodStatistics) {
                boolean isNew = true;
                for (int j = 0; j < lineValues.size(); j++) {
                    if (lineValues.get(j).get(0).getTag().getId() == s.getTag().getId()) {
                        lineValues.get(j).add(0, s);
                        isNew = false;
                    }
                }
                if (isNew) {
                    ArrayList<Statistic> newStatistics = new ArrayList<>();
                    for (int j = 0; j < i; j++) {
                        newStatistics.add(Statistic.getZeroStatistic(s.getTag()));
                    }
                    newStatistics.add(0, s);
                    lineValues.add(newStatistics);
                }
            }
            // Tags that had no record in this period get a zero, so every series ends the call
            // with exactly i + 1 entries.
            for (int j = 0; j < lineValues.size(); j++) {
                if (lineValues.get(j).size() - 1 < i) {
                    lineValues.get(j).add(0, Statistic.getZeroStatistic(lineValues.get(j).get(0).getTag()));
                }
            }
        }
    }

    /**
     * Shows the line chart and fills the seven y labels from the chart's maximum; the tag legend
     * fades in over 500 ms only on animated refreshes.
     */
    private void drawLineChart(ArrayList<ArrayList<Statistic>> lineValues, boolean animating) {
        circleLayout.setVisibility(View.GONE);
        lineChart.setVisibility(View.VISIBLE);
        lineContainer.setVisibility(View.VISIBLE);
        lineChart.setData(lineValues, animating ? 0f : 1f);
        if (animating) {
            ObjectAnimator.ofFloat(tagFlowLayout, "alpha", 0f, 1f).setDuration(500).start();
        }

        for (int i = 0; i < yLabels.length; i++) {
            // With no time in any visible series, the labels fall back to a fixed scale from "7 h"
            // at the top down to "1 h".
            if (lineChart.getMaxTime() == 0) {
                yLabels[i].setText((7 - i) + " h");
            } else {
                // Label i shows max * (7 - i) / 7, so the top label is the maximum. The thresholds
                // treat the value as seconds: a max of 3600 gives "60 m" at the top, because the
                // comparisons are strict, and "8.6 m" at the bottom.
                double t = (double) lineChart.getMaxTime() * (7 - i) / 7.0d;
                String timeText;
                if (t > 24 * 60 * 60) {
                    timeText = String.format("%.1f d", t / 60.0d / 60.0d / 24d);
                } else if (t > 60.0f * 60.0D) {
                    timeText = String.format("%.1f h", t / 60.0d / 60.0d);
                } else if (t > 60) {
                    timeText = String.format("%.1f m", t / 60.0d);
                } else {
                    timeText = String.format("%d s", (int) t);
                }

                // A whole value drops its ".0" before the unit: "8.0 h" reads "8 h".
                if (timeText.indexOf('.') > 0 && timeText.charAt(timeText.length() - 3) == '0') {
                    timeText = timeText.substring(0, timeText.length() - 4) + timeText.substring(timeText.length() - 2);
                }

                yLabels[i].setText(timeText);
            }
        }
    }

    /**
     * Hides the line chart, passes the four shares on, and fills the text in the middle of the
     * ring for the current period type; the ring layout fades in over 500 ms only on animated
     * refreshes.
     */
    private void drawCircleChart(float[] circlePercents, boolean animating) {
        lineChart.setVisibility(View.GONE);
        lineContainer.setVisibility(View.GONE);
        circleChart.setPercents(circlePercents, animating ? 0f : 1f);
        if (animating) {
            ObjectAnimator.ofFloat(circleLayout, "alpha", 0f, 1f).setDuration(500).start();
        }
        // The size is reset to the caption size on every call, because month and year mode enlarge
        // the same view and day mode must undo that.
        circleWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_caption));
        if (periodType == 0) {
            circleWeekText.setText(DateUtils.weekdayAbbr(dayOfWeek));
            // Day mode shows the weekday above a "dd/MM/yyyy" date; month and year mode show one
            // line and hide the date view.
            circleDateText.setText(String.format("%02d/%02d/%04d", dayOfMonth, monthOfYear, currentYear));
            circleDateText.setVisibility(View.VISIBLE);
        } else {
            circleDateText.setVisibility(View.GONE);
            circleWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_body));
            if (periodType == 1) {
                circleWeekText.setText(DateUtils.monthAbbrRes(monthOfYear));
            } else {
                circleWeekText.setText(String.format("%04d", currentYear));
            }
        }
    }

    /**
     * Adds one record's duration, end time minus start time, to the entry for its tag under the
     * given key, creating the list or the entry when missing. Two records of one tag spanning 40
     * to 100 and 200 to 300 give a single entry of 60 + 100 = 160.
     */
    private void addHistory(String key, History h, HashMap<String, ArrayList<Statistic>> statistics) {
        ArrayList<Statistic> statisticList = statistics.get(key);
        if (statisticList == null) {
            statisticList = new ArrayList<>();
            statistics.put(key, statisticList);
        }
        boolean isNewTag = true;
        for (Statistic statistic : statisticList) {
            if (statistic.getTag().getId() == h.getT_id()) {
                // Tags are matched by id, and the loop stops at the first match, so each list
                // holds at most one entry per tag.
                statistic.setTime(statistic.getTime() + h.getEnd_time() - h.getStart_time());
                isNewTag = false;
                break;
            }
        }
        if (isNewTag) {
            Statistic statistic = new Statistic();
            statistic.setTime(h.getEnd_time() - h.getStart_time());
            statistic.setTag(h.getTag());
            statisticList.add(statistic);
        }
    }

    /**
     * Chooses between the charts and the placeholder. The placeholder image follows chartMode,
     * which is why the chart-mode toggle calls this again.
     */
    @Override
    public void onViewReady() {
        if (AppData.isExpired()) {
            notGodLayout.setVisibility(View.GONE);
            godLayout.setVisibility(View.VISIBLE);
        } else {
            notGodLayout.setVisibility(View.VISIBLE);
            godLayout.setVisibility(View.GONE);
            if (chartMode == 0) {
                notGodImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                notGodImage.setImageResource(R.mipmap.bg_ungod_circle);
            } else {
                notGodImage.setScaleType(ImageView.ScaleType.FIT_XY);
                notGodImage.setImageResource(R.mipmap.bg_ungod_line);
            }
        }
    }

    /**
     * Every tap plays the click sound first. Period tabs, the title icon and legend names all end
     * in a chart refresh; the upgrade link opens another page instead.
     */
    @Override
    public void onClick(View v) {
        SoundPlayer.play(R.raw.button_click);
        Calendar cl = Calendar.getInstance();
        switch (v.getId()) {
            // The title icon toggles between the ring and line modes. The first tab's label
            // switches between "day" and "week" with it. The tag visibility is reset so every line
            // shows in the new mode.
            case R.id.iv_drawer_title_op:
                if (chartMode == 0) {
                    chartMode = 1;
                    dayOrWeekText.setText(R.string.week);
                    setTitleOpIcon(R.mipmap.ic_statistics_circle);
                } else {
                    chartMode = 0;
                    dayOrWeekText.setText(R.string.day);
                    setTitleOpIcon(R.mipmap.ic_statistics_line);
                }
                onViewReady();
                updateDateRangeText();
                resetTagVisibility();
                refreshChart(true);
                break;
            case R.id.tv_statistics_dayorweek:
                // Tapping the tab that is already selected moves the shown date back to today;
                // tapping another tab keeps the shown date and only changes the period type.
                if (periodType == 0) {
                    currentYear = cl.get(Calendar.YEAR);
                    monthOfYear = cl.get(Calendar.MONTH) + 1;
                    dayOfMonth = cl.get(Calendar.DAY_OF_MONTH);
                    dayOfWeek = cl.get(Calendar.DAY_OF_WEEK);
                }
                switchPeriod(0, v);
                updateDateRangeText();
                // switchPeriod has already drawn an animated refresh; this message redraws once
                // more without animation 150 ms later.
                refreshHandler.sendEmptyMessageDelayed(1, 150);
                break;
            case R.id.tv_statistics_month:
                if (periodType == 1) {
                    currentYear = cl.get(Calendar.YEAR);
                    monthOfYear = cl.get(Calendar.MONTH) + 1;
                    dayOfMonth = cl.get(Calendar.DAY_OF_MONTH);
                    dayOfWeek = cl.get(Calendar.DAY_OF_WEEK);
                }
                switchPeriod(1, v);
                updateDateRangeText();
                refreshHandler.sendEmptyMessageDelayed(1, 150);

                break;
            case R.id.tv_statistics_year:
                if (periodType == 2) {
                    currentYear = cl.get(Calendar.YEAR);
                    monthOfYear = cl.get(Calendar.MONTH) + 1;
                    dayOfMonth = cl.get(Calendar.DAY_OF_MONTH);
                    dayOfWeek = cl.get(Calendar.DAY_OF_WEEK);
                }
                switchPeriod(2, v);
                updateDateRangeText();
                refreshHandler.sendEmptyMessageDelayed(1, 150);
                break;
            // The upgrade page slides in from the bottom.
            case R.id.tv_staticstics_upgrade:
                openPage(UpgradeAccountActivity.class);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_null);
                break;
            // Each legend name flips the visibility of the tag whose index refreshChart stored on
            // it, then redraws.
            case R.id.tv_statistic_line_0:
                tagVisible[((Long) lineNames[0].getTag()).intValue()] = !tagVisible[((Long) lineNames[0].getTag()).intValue()];
                refreshChart(true);
                break;
            case R.id.tv_statistic_line_1:
                tagVisible[((Long) lineNames[1].getTag()).intValue()] = !tagVisible[((Long) lineNames[1].getTag()).intValue()];
                refreshChart(true);
                break;
            case R.id.tv_statistic_line_2:
                tagVisible[((Long) lineNames[2].getTag()).intValue()] = !tagVisible[((Long) lineNames[2].getTag()).intValue()];
                refreshChart(true);
                break;
            case R.id.tv_statistic_line_3:
                tagVisible[((Long) lineNames[3].getTag()).intValue()] = !tagVisible[((Long) lineNames[3].getTag()).intValue()];
                refreshChart(true);
                break;
            case R.id.tv_statistic_line_4:
                tagVisible[((Long) lineNames[4].getTag()).intValue()] = !tagVisible[((Long) lineNames[4].getTag()).intValue()];
                refreshChart(true);
                break;
            case R.id.tv_statistic_line_5:
                tagVisible[((Long) lineNames[5].getTag()).intValue()] = !tagVisible[((Long) lineNames[5].getTag()).intValue()];
                refreshChart(true);
                break;
            case R.id.tv_statistic_line_6:
                tagVisible[((Long) lineNames[6].getTag()).intValue()] = !tagVisible[((Long) lineNames[6].getTag()).intValue()];
                refreshChart(true);
                break;
            case R.id.tv_statistic_line_7:
                tagVisible[((Long) lineNames[7].getTag()).intValue()] = !tagVisible[((Long) lineNames[7].getTag()).intValue()];
                refreshChart(true);
                break;
            case R.id.tv_statistic_line_8:
                tagVisible[((Long) lineNames[8].getTag()).intValue()] = !tagVisible[((Long) lineNames[8].getTag()).intValue()];
                refreshChart(true);
                break;
            case R.id.tv_statistic_line_9:
                tagVisible[((Long) lineNames[9].getTag()).intValue()] = !tagVisible[((Long) lineNames[9].getTag()).intValue()];
                refreshChart(true);
                break;
        }
    }

    /**
     * The range is shown only in line mode and reaches six periods back from the shown date, as
     * the chart does. In day mode, day 10 of a month gives day 4 as the start.
     */
    private void updateDateRangeText() {
        // The range line is hidden in ring mode, where the chart shows its own date.
        if (chartMode == 0) {
            dateRangeText.setVisibility(View.GONE);
        } else {
            dateRangeText.setVisibility(View.VISIBLE);
            if (periodType == 0) {
                Calendar cl = Calendar.getInstance();
                cl.set(currentYear, monthOfYear - 1, dayOfMonth);
                // Day mode prints "dd/MM/yyyy - dd/MM/yyyy".
                cl.add(Calendar.DATE, -6);
                dateRangeText.setText(String.format("%02d/%02d/%02d - %02d/%02d/%02d", cl.get(Calendar.DAY_OF_MONTH), cl.get(Calendar.MONTH) + 1, cl.get(Calendar.YEAR),
                        dayOfMonth, monthOfYear, currentYear));
            } else if (periodType == 1) {
                Calendar cl = Calendar.getInstance();
                cl.set(currentYear, monthOfYear - 1, dayOfMonth);
                // Month mode prints "MM/yyyy - MM/yyyy", six months apart.
                cl.add(Calendar.MONTH, -6);
                dateRangeText.setText(String.format("%02d/%02d - %02d/%02d", cl.get(Calendar.MONTH) + 1, cl.get(Calendar.YEAR), monthOfYear, currentYear));
            } else if (periodType == 2) {
                Calendar cl = Calendar.getInstance();
                cl.set(currentYear, monthOfYear - 1, dayOfMonth);
                // Year mode prints the two years, six apart.
                cl.add(Calendar.YEAR, -6);
                dateRangeText.setText(String.format("%02d- %02d", cl.get(Calendar.YEAR), currentYear));
            }
        }
    }

    /**
     * Moves the selector bar only when the period actually changes, but always redraws and plays
     * the show sound.
     */
    private void switchPeriod(int period, View v) {
        if (periodType != period) {
            periodType = period;
            // A slide still in progress is paused, and the new one starts from wherever the bar
            // currently is.
            if (periodSelectorAnimator != null) {
                periodSelectorAnimator.pause();
            }
            // Targets are 0, a third and two thirds of the short side; with a short side of 1080
            // that is 0, 360 and 720 px.
            float selectorX = period == 0 ? 0 : period == 1 ? ScreenUtils.getShortSide(this) / 3 : (ScreenUtils.getShortSide(this) * 2 / 3);
            periodSelectorAnimator = ObjectAnimator.ofFloat(periodSelectorImage, "x", periodSelectorImage.getX(), selectorX);
            periodSelectorAnimator.setDuration(300);
            periodSelectorAnimator.start();
        }

        refreshChart(true);
        SoundPlayer.play(R.raw.anim_show);
    }

    /**
     * Drags move the chart with the finger. On release, a leftward fling or a drag past a third of
     * the width moves the date forward, and the same rightward moves it back. Anything shorter
     * slides the chart home. Returning true keeps the following events of the gesture coming to
     * this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Calendar cl = Calendar.getInstance();
        // The down event resets both direction fields to the start point, so a tap without
        // movement reports no direction.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownTime = System.currentTimeMillis();
            lastTouchX = touchDownX;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // previousTouchX is only updated when x changes, so the last difference reflects real
            // movement even if repeated move events report the same x.
            if (event.getX() != lastTouchX) {
                previousTouchX = lastTouchX;
                lastTouchX = event.getX();
            }
            // The ring layout and legend fade with distance: a drag of half the short side gives
            // alpha 0.5.
            float moveX = event.getX() - touchDownX;
            circleLayout.setAlpha(1f - Math.abs(Math.abs(moveX) / ScreenUtils.getShortSide(this)));
            tagFlowLayout.setAlpha(1f - Math.abs(Math.abs(moveX) / ScreenUtils.getShortSide(this)));
            log("test", "a:" + chartContainer.getAlpha() + " " + (1f - Math.abs(Math.abs(moveX) / ScreenUtils.getShortSide(this))));
            // Dragging right is always allowed. Dragging left is allowed only when the shown date
            // is not today, since there is no later data to show.
            if ((moveX < 0 && (cl.get(Calendar.YEAR) != currentYear || cl.get(Calendar.MONTH) + 1 != monthOfYear
                    || cl.get(Calendar.DAY_OF_MONTH) != dayOfMonth || cl.get(Calendar.DAY_OF_WEEK) != dayOfWeek)) || moveX > 0) {
                // chartLayout alpha is 0.9 at rest, 0.3 at half the width and 0.9 again at full
                // width. With a width of 1080, a drag of 270 gives 0.3 + 0.6 * 270 / 540 = 0.6.
                chartLayout.setAlpha(.3f + .6f * Math.abs(Math.abs(moveX) - ScreenUtils.getShortSide(this) / 2) / (ScreenUtils.getShortSide(this) / 2));
                if (chartMode == 0) {
                    circleChart.setX(moveX);
                    circleTextLayout.setX(moveX);
                } else {
                    lineChart.setX(moveX);
                    lineXLayout.setX(moveX);
                    lineYLayout.setX(moveX);
                }
                // The copy sits one width away on the side the user drags toward: at width + moveX
                // for left drags, and at -width + moveX for right drags.
                if (moveX < 0) {
                    if (chartMode == 0) {
                        circleChartAnim.setX(ScreenUtils.getShortSide(this) + moveX);
                    } else {
                        animatedLineChart.setX(ScreenUtils.getShortSide(this) + moveX);
                    }
                } else {
                    if (chartMode == 0) {
                        circleChartAnim.setX(-ScreenUtils.getShortSide(this) + moveX);
                    } else {
                        animatedLineChart.setX(-ScreenUtils.getShortSide(this) + moveX);
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Distance is measured from the down point, not from the last move.
            float moveX = event.getX() - touchDownX;
            // A left drag on today never moved the charts, so zeroing moveX keeps the snap-back
            // branch below from animating them.
            if (moveX < 0 && (cl.get(Calendar.YEAR) == currentYear) && (cl.get(Calendar.MONTH) + 1 == monthOfYear)
                    && (cl.get(Calendar.DAY_OF_MONTH) == dayOfMonth  && cl.get(Calendar.DAY_OF_WEEK) == dayOfWeek)) {
                moveX = 0;
            }
            // A forward step needs either a fast fling, more than 50 dp within 400 ms, or a drag
            // beyond a third of the width. In both cases the final movement step must also point
            // left.
            if (((event.getX() - touchDownX < -50 * ScreenUtils.getDensity(context) && System.currentTimeMillis() - touchDownTime < 400)
                    || event.getX() - touchDownX < -ScreenUtils.getShortSide(this) / 3) && lastTouchX - previousTouchX < 0) {
                // The time is cleared to the start of the new day so the future check below
                // compares against that day's beginning.
                cl.set(currentYear, monthOfYear - 1, dayOfMonth, 0, 0, 0);
                // The ring mode steps one period; the line mode steps seven, a whole chart's
                // worth.
                if (periodType == 0) {
                    if (chartMode == 0) {
                        cl.add(Calendar.DATE, 1);
                    } else if (chartMode == 1) {
                        cl.add(Calendar.DATE, 7);
                    }
                } else if (periodType == 1) {
                    if (chartMode == 0) {
                        cl.add(Calendar.MONTH, 1);
                    } else if (chartMode == 1) {
                        cl.add(Calendar.MONTH, 7);
                    }
                } else {
                    if (chartMode == 0) {
                        cl.add(Calendar.YEAR, 1);
                    } else if (chartMode == 1) {
                        cl.add(Calendar.YEAR, 7);
                    }
                }
                // The new date is accepted only once it has begun. From yesterday in day ring
                // mode, +1 gives today at 00:00, which passes. From three days ago in line mode,
                // +7 lands four days ahead and falls through to the clamp.
                if (cl.getTimeInMillis() < System.currentTimeMillis()) {
                    dayOfMonth = cl.get(Calendar.DAY_OF_MONTH);
                    dayOfWeek = cl.get(Calendar.DAY_OF_WEEK);
                    monthOfYear = cl.get(Calendar.MONTH) + 1;
                    currentYear = cl.get(Calendar.YEAR);

                    // Duration is proportional to the distance still to go: with a width of 1080
                    // and moveX of -360 it is 300 * 720 / 1080 = 200 ms.
                    int animTime = (int) (300f * (ScreenUtils.getShortSide(this) - Math.abs(moveX)) / (float) ScreenUtils.getShortSide(this));
                    ValueAnimator va = ValueAnimator.ofFloat(moveX, -ScreenUtils.getShortSide(this)).setDuration(animTime);
                    va.addUpdateListener(slideUpdateListener);
                    va.addListener(slideEndListener);
                    va.start();

                } else {
                    // A step past today clamps to today, and animates only when the shown date
                    // differs from today; otherwise nothing moves.
                    cl.setTimeInMillis(System.currentTimeMillis());
                    if (cl.get(Calendar.YEAR) != currentYear || (cl.get(Calendar.MONTH) + 1 != monthOfYear)
                            || (cl.get(Calendar.DAY_OF_MONTH) != dayOfMonth || cl.get(Calendar.DAY_OF_WEEK) != dayOfWeek)) {
                        dayOfMonth = cl.get(Calendar.DAY_OF_MONTH);
                        dayOfWeek = cl.get(Calendar.DAY_OF_WEEK);
                        monthOfYear = cl.get(Calendar.MONTH) + 1;
                        currentYear = cl.get(Calendar.YEAR);

                        int animTime = (int) (300f * (ScreenUtils.getShortSide(this) - Math.abs(moveX)) / (float) ScreenUtils.getShortSide(this));
                        ValueAnimator va = ValueAnimator.ofFloat(moveX, -ScreenUtils.getShortSide(this)).setDuration(animTime);
                        va.addUpdateListener(slideUpdateListener);
                        va.addListener(slideEndListener);
                        va.start();
                    }
                }
            } else if (((event.getX() - touchDownX > 50 * ScreenUtils.getDensity(context) && System.currentTimeMillis() - touchDownTime < 400)
                    || event.getX() - touchDownX > ScreenUtils.getShortSide(this) / 3) && lastTouchX - previousTouchX > 0) {
                // Going back needs no future check, so the new date is always accepted.
                cl.set(currentYear, monthOfYear - 1, dayOfMonth);
                if (periodType == 0) {
                    if (chartMode == 0) {
                        cl.add(Calendar.DATE, -1);
                    } else if (chartMode == 1) {
                        cl.add(Calendar.DATE, -7);
                    }
                } else if (periodType == 1) {
                    if (chartMode == 0) {
                        cl.add(Calendar.MONTH, -1);
                    } else if (chartMode == 1) {
                        cl.add(Calendar.MONTH, -7);
                    }
                } else {
                    if (chartMode == 0) {
                        cl.add(Calendar.YEAR, -1);
                    } else if (chartMode == 1) {
                        cl.add(Calendar.YEAR, -7);
                    }
                }
                // The date fields change before the slide, and slideEndListener redraws with them
                // when the chart is off screen.
                dayOfMonth = cl.get(Calendar.DAY_OF_MONTH);
                dayOfWeek = cl.get(Calendar.DAY_OF_WEEK);
                monthOfYear = cl.get(Calendar.MONTH) + 1;
                currentYear = cl.get(Calendar.YEAR);

                // Slides right to +width, so the copy comes in from the left.
                int animTime = (int) (300f * (ScreenUtils.getShortSide(this) - Math.abs(moveX)) / (float) ScreenUtils.getShortSide(this));
                ValueAnimator va = ValueAnimator.ofFloat(moveX, ScreenUtils.getShortSide(this)).setDuration(animTime);
                va.addUpdateListener(slideUpdateListener);
                va.addListener(slideEndListener);
                va.start();
            } else if (moveX != 0) {
                // Snap-back time is proportional to the distance dragged: a drag of 540 on a width
                // of 1080 returns in 150 ms.
                int animTime = Math.abs((int) (300f * moveX / (float) ScreenUtils.getShortSide(this)));
                ValueAnimator va = ValueAnimator.ofFloat(moveX, 0).setDuration(animTime);
                va.addUpdateListener(slideUpdateListener);
                va.addListener(snapBackListener);
                va.start();
            }
        }
        // The event is always consumed, for every action.
        return true;
    }

    /**
     * Alpha is |v - 1|, so a value animating from 0 to 1 fades chartLayout out and one from 1 to 2
     * fades it back in.
     */
    private ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (float) animation.getAnimatedValue();
            chartLayout.setAlpha(Math.abs(v - 1f));
        }
    };

    /**
     * Applies the same alpha and position formulas as the move handler to the animated value v, so
     * a release continues the drag smoothly.
     */
    private ValueAnimator.AnimatorUpdateListener slideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (float) animation.getAnimatedValue();
            chartLayout.setAlpha(0.3f + 0.6f * Math.abs(Math.abs(v) - ScreenUtils.getShortSide(StatisticsActivity.this) / 2) / (ScreenUtils.getShortSide(StatisticsActivity.this) / 2));
            circleLayout.setAlpha(1f - Math.abs(Math.abs(v) / ScreenUtils.getShortSide(StatisticsActivity.this)));
            tagFlowLayout.setAlpha(1f - Math.abs(Math.abs(v) / ScreenUtils.getShortSide(StatisticsActivity.this)));
            if (chartMode == 0) {
                circleChart.setX(v);
                circleTextLayout.setX(v);
                // The copy trails the chart by one width on the side opposite the motion: -width +
                // v when moving right and width + v when moving left.
                circleChartAnim.setX(v > 0 ? v + -ScreenUtils.getShortSide(StatisticsActivity.this) : v + ScreenUtils.getShortSide(StatisticsActivity.this));
            } else {
                lineChart.setX(v);
                lineXLayout.setX(v);
                lineYLayout.setX(v);
                animatedLineChart.setX(v > 0 ? v + -ScreenUtils.getShortSide(StatisticsActivity.this) : v + ScreenUtils.getShortSide(StatisticsActivity.this));
            }
        }
    };

    /**
     * Puts every moved view back home and the copy off screen left, then redraws the range text
     * and an animated chart for the date the swipe chose.
     */
    private Animator.AnimatorListener slideEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Only the views of the current mode are reset, matching those the swipe moved.
            if (chartMode == 0) {
                circleChart.setX(0);
                circleTextLayout.setX(0);
                circleChartAnim.setX(-ScreenUtils.getShortSide(StatisticsActivity.this));
                chartLayout.setAlpha(1f);
            } else {
                lineChart.setX(0);
                lineXLayout.setX(0);
                lineYLayout.setX(0);
                animatedLineChart.setX(-ScreenUtils.getShortSide(StatisticsActivity.this));
                chartLayout.setAlpha(1f);
            }
            updateDateRangeText();
            refreshChart(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Restores the same views as slideEndListener but leaves the date and chart data unchanged,
     * since the gesture did not change period.
     */
    private Animator.AnimatorListener snapBackListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        // Resets the moved views to x 0 and full chartLayout alpha, parking the copy one width to
        // the left.
        @Override
        public void onAnimationEnd(Animator animation) {
            if (chartMode == 0) {
                circleChart.setX(0);
                circleTextLayout.setX(0);
                circleChartAnim.setX(-ScreenUtils.getShortSide(StatisticsActivity.this));
                chartLayout.setAlpha(1f);
            } else {
                lineChart.setX(0);
                lineXLayout.setX(0);
                lineYLayout.setX(0);
                animatedLineChart.setX(-ScreenUtils.getShortSide(StatisticsActivity.this));
                chartLayout.setAlpha(1f);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

}

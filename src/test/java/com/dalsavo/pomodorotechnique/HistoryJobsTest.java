/*
 * Robolectric tests that drive the history, achievement and statistics pages through their clicks
 * and swipes, then compare the texts those pages show. Rows are stored with AppStart.seedHistory
 * before the activity that reads them is built, and the main looper is then idled so the pages'
 * background queries can post their results back. The statistics test first sets an expiry date in
 * AppData, and those pages are reached by clicking views and opening the intent the click started
 * through AppStart.open.
 */
package com.dalsavo.pomodorotechnique;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.ui.AchievementActivity;
import com.dalsavo.pomodorotechnique.ui.HistoryActivity;
import com.dalsavo.pomodorotechnique.ui.HistoryInfoActivity;
import com.dalsavo.pomodorotechnique.ui.MainActivity;
import com.dalsavo.pomodorotechnique.ui.StatisticsActivity;
import com.dalsavo.pomodorotechnique.ui.UpgradeAccountActivity;
import com.dalsavo.pomodorotechnique.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static com.dalsavo.pomodorotechnique.AppStart.seedHistory;
import static com.dalsavo.pomodorotechnique.AppStart.swipe;
import static com.dalsavo.pomodorotechnique.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test runs on a fixed 360x640 dp xhdpi screen with native graphics, so views get real sizes
 * and swipes given in pixels fall inside them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryJobsTest {

    /**
     * One hour in milliseconds (60 * 60 * 1000); session bounds are built from it.
     */
    private static final long H = 3600000L;

    /**
     * Clicks viewId on the current page, then builds and sets up the activity that the click
     * started; AppStart.open fails if cls is never started.
     */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
        from.findViewById(viewId).performClick();
        return AppStart.open(cls);
    }

    /**
     * row is the index among the RecyclerView's laid-out children, not an adapter position, so it
     * only reaches rows that are on screen.
     */
    private static String rowText(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void historyByDayWeekMonthAndDetail() {
        // Opens history from the drawer before anything is stored, so the empty placeholder must
        // be the visible view.
        MainActivity main = AppStart.launch();
        HistoryActivity empty = open(main, R.id.ly_drawer_menu_history, HistoryActivity.class);
        AppStart.idle(500);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ly_main_nullitem).getVisibility());

        // t is 10:00 local time on Wed 2023-03-15. Work runs 30 min and then 1 h that day (1.5 h),
        // and Learn runs 20 min at t + 50 h, which is 12:00 on Fri 03-17.
        long t = DateUtils.parseToMillis("2023-03-15 10:00", "yyyy-MM-dd HH:mm");
        seedHistory("2023-03-15", t, t + H / 2, 1, "Work", 8);
        seedHistory("2023-03-15", t + H, t + 2 * H, 1, "Work", 8);
        seedHistory("2023-03-17", t + 50 * H, t + 50 * H + 20 * 60000, 2, "Learn", 9);
        // A fresh activity is built because the empty one has already loaded its lists before the
        // rows existed.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        AppStart.idle(500);
        assertEquals(View.GONE, history.findViewById(R.id.ly_main_nullitem).getVisibility());
        // The private list fields are read by name, so renaming them in HistoryActivity breaks
        // this test.
        RecyclerView day = ReflectionHelpers.getField(history, "dayRecyclerView");
        RecyclerView week = ReflectionHelpers.getField(history, "weekRecyclerView");
        RecyclerView month = ReflectionHelpers.getField(history, "monthRecyclerView");
        // Day rows come newest first, and the two Work sessions merge into one 1.5 h row. Both
        // dates lie in the Sunday 03-12 to Saturday 03-18 week and in March, yet the week and
        // month lists still hold 2 rows, because Work and Learn stay separate.
        assertEquals(2, day.getAdapter().getItemCount());
        assertEquals("03/17/2023", rowText(day, 0, R.id.tv_history_date));
        assertEquals("20 m", rowText(day, 0, R.id.tv_history_time));
        assertEquals("03/15/2023", rowText(day, 1, R.id.tv_history_date));
        assertEquals("1.5 h", rowText(day, 1, R.id.tv_history_time));
        assertEquals(2, week.getAdapter().getItemCount());
        assertEquals(2, month.getAdapter().getItemCount());

        // Opens the detail of the merged 03/15 Work row; in this view the total uses an upper-case
        // H.
        day.getChildAt(1).findViewById(R.id.ly_item_history_content).performClick();
        HistoryInfoActivity info = AppStart.open(HistoryInfoActivity.class);
        AppStart.idle(500);
        assertEquals("Work", text(info, R.id.tv_historyinfo_title));
        assertEquals("1.5 H", text(info, R.id.tv_historyinfo_time));
        // The detail lists the two sessions, and row 1 is the earlier one (t to t + 30 min), so
        // sessions also run latest first.
        RecyclerView rows = info.findViewById(R.id.rcv_history);
        assertEquals(2, rows.getChildCount());
        // Clicking a session replaces its name and total with its From and To clock times.
        rows.getChildAt(1).findViewById(R.id.ly_item_historyinfo_content).performClick();
        AppStart.idle(100);
        assertEquals("From " + DateUtils.formatMillis(t, "HH:mm:ss"), rowText(rows, 1, R.id.tv_historyinfo_name));
        assertEquals("To " + DateUtils.formatMillis(t + H / 2, "HH:mm:ss"), rowText(rows, 1, R.id.tv_historyinfo_time));
        assertEquals("Work", rowText(rows, 0, R.id.tv_historyinfo_name));
        // Opening row 0 puts row 1 back to its program name, so only one session shows times at a
        // time.
        rows.getChildAt(0).findViewById(R.id.ly_item_historyinfo_content).performClick();
        AppStart.idle(100);
        assertEquals("Work", rowText(rows, 1, R.id.tv_historyinfo_name));
        assertTrue(rowText(rows, 0, R.id.tv_historyinfo_name).startsWith("From "));
        // The menu icon on the detail page closes it.
        info.findViewById(R.id.ly_ring_menu).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void achievementFromHistoryTitleIcon() {
        // Built straight from the activity class with no launch; the title icon is the way into
        // achievements.
        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        AppStart.idle(500);
        AchievementActivity none = open(empty, R.id.iv_drawer_title_op, AchievementActivity.class);
        // With no stored rows the count shows 0 and the time shows 0 Min.
        assertEquals("0", text(none, R.id.tv_achievement_num));
        assertEquals("0 Min", text(none, R.id.tv_achievement_time));

        long t = DateUtils.parseToMillis("2023-03-15 10:00", "yyyy-MM-dd HH:mm");
        // Two sessions on two days, 1 h and 30 min, so the page reads 2 and 1.5 H.
        seedHistory("2023-03-15", t, t + H, 1, "Work", 8);
        seedHistory("2023-03-16", t + 24 * H, t + 24 * H + H / 2, 2, "Learn", 9);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        AppStart.idle(500);
        AchievementActivity a = open(history, R.id.iv_drawer_title_op, AchievementActivity.class);
        assertEquals("2", text(a, R.id.tv_achievement_num));
        assertEquals("1.5 H", text(a, R.id.tv_achievement_time));
        // The back control finishes the achievement page.
        a.findViewById(R.id.ly_achievement_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void statisticsChartsPeriodsSwipeAndLegend() {
        // With no expiry date set the account is free: the upgrade panel shows, the charts stay
        // hidden, and the upgrade link starts UpgradeAccountActivity.
        StatisticsActivity free = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        assertEquals(View.VISIBLE, free.findViewById(R.id.ly_statistics_notgod).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.ly_statistics_god).getVisibility());
        free.findViewById(R.id.tv_staticstics_upgrade).performClick();
        AppStart.awaitStarted(UpgradeAccountActivity.class);

        // An expiry date 30 days ahead is what shows the chart layout in the activity built next.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 30);
        AppData.setExpiryDate(DateUtils.formatMillis(c.getTimeInMillis(), "yyyy-MM-dd"));
        // Today holds Work 1 h and Learn 1 h + 30 min, 2.5 h in all, so Learn is 60% and Work 40%.
        // The third slot stays invisible because only two tags have time. Yesterday holds Sports 1
        // h.
        long now = System.currentTimeMillis();
        String today = DateUtils.formatMillis(now, "yyyy-MM-dd");
        seedHistory(today, now - 3 * H, now - 2 * H, 1, "Work", 8);
        seedHistory(today, now - 2 * H, now - H, 2, "Learn", 9);
        seedHistory(today, now - H, now - H / 2, 2, "Learn", 9);
        String yesterday = DateUtils.formatMillis(now - 24 * H, "yyyy-MM-dd");
        seedHistory(yesterday, now - 25 * H, now - 24 * H, 3, "Sports", 10);
        StatisticsActivity s = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        AppStart.idle(1000);
        assertEquals(View.GONE, s.findViewById(R.id.ly_statistics_notgod).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ly_statistics_god).getVisibility());
        assertEquals(s.getString(R.string.tag_Learn), text(s, R.id.tv_statistic_tag_0));
        assertEquals("60%", text(s, R.id.tv_statistic_percent_0));
        assertEquals(s.getString(R.string.tag_work), text(s, R.id.tv_statistic_tag_1));
        assertEquals("40%", text(s, R.id.tv_statistic_percent_1));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.tv_statistic_tag_2).getVisibility());

        // Swipe coordinates are pixels. A right-to-left swipe on today's circle stays on today,
        // while a left-to-right swipe moves back to yesterday, where Sports is the only tag at
        // 100%.
        View chart = s.findViewById(R.id.ly_statistics_cicle);
        String todayText = DateUtils.formatMillis(now, "dd/MM/yyyy");
        swipe(chart, 600, 10);
        assertEquals(todayText, text(s, R.id.tv_statistics_circle_date));
        swipe(chart, 10, 600);
        assertEquals(s.getString(R.string.tag_sports), text(s, R.id.tv_statistic_tag_0));
        assertEquals("100%", text(s, R.id.tv_statistic_percent_0));
        assertEquals(DateUtils.formatMillis(now - 24 * H, "dd/MM/yyyy"), text(s, R.id.tv_statistics_circle_date));
        swipe(chart, 600, 10);
        assertEquals(todayText, text(s, R.id.tv_statistics_circle_date));
        assertEquals("60%", text(s, R.id.tv_statistic_percent_0));

        // In month mode the date line is hidden and the period label shows the month's short name.
        // Learn still leads, since its 1.5 h beats the 1 h of each other tag whatever month
        // yesterday falls in.
        s.findViewById(R.id.tv_statistics_month).performClick();
        AppStart.idle(1000);
        assertEquals(View.GONE, s.findViewById(R.id.tv_statistics_circle_date).getVisibility());
        assertEquals(DateUtils.formatMillis(now, "MMM"), text(s, R.id.tv_statistics_circle_week));
        assertEquals(s.getString(R.string.tag_Learn), text(s, R.id.tv_statistic_tag_0));
        s.findViewById(R.id.tv_statistics_year).performClick();
        AppStart.idle(1000);
        assertEquals(DateUtils.formatMillis(now, "yyyy"), text(s, R.id.tv_statistics_circle_week));
        // Switches the period back before the title icon opens the line chart, which must then
        // report the week period.
        s.findViewById(R.id.tv_statistics_dayorweek).performClick();
        AppStart.idle(1000);

        s.findViewById(R.id.iv_drawer_title_op).performClick();
        AppStart.idle(1000);
        assertEquals(View.VISIBLE, s.findViewById(R.id.fl_statistic).getVisibility());
        assertEquals(s.getString(R.string.week), text(s, R.id.tv_statistics_dayorweek));
        // Legend slots follow tag order here: Learn in slot 0 and Sports in slot 2.
        assertEquals(s.getString(R.string.tag_Learn), text(s, R.id.tv_statistic_line_0));
        assertEquals(s.getString(R.string.tag_sports), text(s, R.id.tv_statistic_line_2));
        // With Learn's 1.5 h the top axis label reads 1.6 h. Clicking Learn's legend entry drops
        // it to 1.1 h, which matches the 1 h left for Work and Sports, and a second click brings
        // it back.
        assertEquals("1.6 h", text(s, R.id.tv_staticstics_linechart_y0));
        s.findViewById(R.id.tv_statistic_line_0).performClick();
        AppStart.idle(1000);
        assertEquals("1.1 h", text(s, R.id.tv_staticstics_linechart_y0));
        s.findViewById(R.id.tv_statistic_line_0).performClick();
        AppStart.idle(1000);
        assertEquals("1.6 h", text(s, R.id.tv_staticstics_linechart_y0));
    }
}

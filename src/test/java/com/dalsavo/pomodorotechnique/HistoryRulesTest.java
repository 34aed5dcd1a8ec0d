/*
 * Robolectric tests of how stored sessions are grouped and sorted into the history lists, and how
 * the statistics circle and line chart split time among tags. Each test writes rows through
 * AppStart.seedHistory and only then builds the page, idling the looper so its queries finish. For
 * the statistics tests, proStatistics sets an expiry date first so the chart layout shows. Private
 * lists and chart data are read by field name with ReflectionHelpers, so those fields must keep
 * their names.
 */
package com.dalsavo.pomodorotechnique;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalsavo.pomodorotechnique.adapter.HistoryTagAdapter;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.entity.HistoryTag;
import com.dalsavo.pomodorotechnique.entity.Statistic;
import com.dalsavo.pomodorotechnique.entity.Tag;
import com.dalsavo.pomodorotechnique.ui.HistoryActivity;
import com.dalsavo.pomodorotechnique.ui.StatisticsActivity;
import com.dalsavo.pomodorotechnique.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.dalsavo.pomodorotechnique.AppStart.swipe;
import static com.dalsavo.pomodorotechnique.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryRulesTest {

    /**
     * One hour in milliseconds.
     */
    private static final long H = 3600000L;

    /**
     * Starts each session at 08:00 on date plus pid minutes. On one day Work (pid 1) starts at
     * 08:01 and Learn (pid 2) at 08:02, which fixes their order.
     */
    private static void seed(String date, long minutes, long pid, String name, long tid) {
        long start = DateUtils.parseToMillis(date, "yyyy-MM-dd") + 8 * H + pid * 60000;
        AppStart.seedHistory(date, start, start + minutes * 60000, pid, name, tid);
    }

    /**
     * Sums up each list item as "date program countxminutes; ". For example, two Work sessions of
     * 30 and 60 min in one week read "Work 2x90".
     */
    private static String tags(HistoryActivity a, String field) {
        RecyclerView rv = ReflectionHelpers.getField(a, field);
        StringBuilder b = new StringBuilder();
        for (HistoryTag t : ((HistoryTagAdapter) rv.getAdapter()).getItems()) {
            b.append(t.getDateText()).append(' ').append(t.getPname()).append(' ')
                    .append(t.getHistories().size()).append('x').append(t.getTime() / 60000).append("; ");
        }
        return b.toString();
    }

    /**
     * Sets an expiry date 30 days ahead before building, so the charts show rather than the
     * upgrade panel. The looper is then idled 1 s for the data to load.
     */
    private static StatisticsActivity proStatistics() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 30);
        AppData.setExpiryDate(DateUtils.formatMillis(c.getTimeInMillis(), "yyyy-MM-dd"));
        StatisticsActivity s = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        AppStart.idle(1000);
        return s;
    }

    @Test
    public void historyGroupsByDayWeekMonthAndProgram() {
        Calendar c = Calendar.getInstance();
        String today = DateUtils.formatMillis(c.getTimeInMillis(), "yyyy-MM-dd");
        // Calendar numbers Sunday as 1, so adding 1 - DAY_OF_WEEK moves back to this week's
        // Sunday; Wednesday (4), for example, moves back 3 days.
        c.add(Calendar.DATE, 1 - c.get(Calendar.DAY_OF_WEEK));
        String sunday = DateUtils.formatMillis(c.getTimeInMillis(), "MM/dd/yyyy");
        seed("2020-12-31", 30, 1, "Work", 8);
        seed("2020-12-31", 20, 2, "Learn", 9);
        seed("2021-01-02", 60, 1, "Work", 8);
        seed("2021-01-03", 15, 1, "Work", 8);
        seed(today, 90, 1, "Work", 8);
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        AppStart.idle(500);
        String first = DateUtils.formatMillis(DateUtils.parseToMillis(today, "yyyy-MM-dd"), "MM/dd/yyyy");
        // Day rows run newest date first. On 12/31/2020, Learn (08:02) comes before Work (08:01).
        assertEquals(first + " Work 1x90; 01/03/2021 Work 1x15; 01/02/2021 Work 1x60; "
                + "12/31/2020 Learn 1x20; 12/31/2020 Work 1x30; ", tags(a, "dayRecyclerView"));
        // Weeks run Sunday to Saturday, and the current week is labelled from Sunday to "Today".
        // 01/03/2021 is a Sunday, so it opens a new week, while 12/31 and 01/02 share the week of
        // 12/27 and Work sums 30 + 60 = 90 over 2 rows.
        assertEquals(sunday + " - Today Work 1x90; 01/03/2021 - 01/09/2021 Work 1x15; "
                + "12/27/2020 - 01/02/2021 Work 2x90; 12/27/2020 - 01/02/2021 Learn 1x20; ", tags(a, "weekRecyclerView"));
        String thisMonth = DateUtils.formatMillis(DateUtils.parseToMillis(today, "yyyy-MM-dd"), "MM/yyyy");
        // January 2021 sums Work 60 + 15 = 75. In 12/2020 Learn's 20 min sits above Work's 30 min,
        // so items in a period are not ordered by total time.
        assertEquals(thisMonth + " Work 1x90; 01/2021 Work 2x75; 12/2020 Learn 1x20; 12/2020 Work 1x30; ",
                tags(a, "monthRecyclerView"));
    }

    @Test
    public void statisticOrderingAndSharedZero() {
        List<Statistic> list = new ArrayList<>();
        for (long t : new long[]{5, 10, 0, 7}) {
            Statistic s = new Statistic();
            s.setTime(t);
            list.add(s);
        }
        // Statistic sorts by time, largest first: [5, 10, 0, 7] becomes [10, 7, 5, 0].
        Collections.sort(list);
        long[] sorted = new long[4];
        for (int i = 0; i < 4; i++) {
            sorted[i] = list.get(i).getTime();
        }
        assertEquals("[10, 7, 5, 0]", Arrays.toString(sorted));
        Tag work = AppData.getTags().get(7);
        // Repeated calls for one tag return the same zero-time object, and another tag gets a
        // different one.
        Statistic zero = Statistic.getZeroStatistic(work);
        assertEquals(0, zero.getTime());
        assertEquals(work.getId(), zero.getTag().getId());
        assertSame(zero, Statistic.getZeroStatistic(work));
        assertNotSame(zero, Statistic.getZeroStatistic(AppData.getTags().get(8)));
    }

    @Test
    public void circleNamesTopThreeByTimeAndPoolsTheRestAsOther() {
        String today = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
        // 480 min in all. Sleep has two sessions (240) for 50%, Read 120 for 25%, and Housework 60
        // for 12.5%. Internet and Traffic, 30 each, fall outside the top three and are pooled as
        // Other, 60 min or 12.5%. Labels come from each tag id's string, not from the program
        // names.
        seed(today, 30, 1, "Internet", 1);
        seed(today, 30, 2, "Traffic", 2);
        seed(today, 60, 3, "Housework", 3);
        seed(today, 120, 4, "Sleep", 4);
        seed(today, 120, 5, "Sleep", 4);
        seed(today, 120, 6, "Read", 7);
        StatisticsActivity s = proStatistics();
        assertEquals(s.getString(R.string.tag_sleep), text(s, R.id.tv_statistic_tag_0));
        assertEquals("50%", text(s, R.id.tv_statistic_percent_0));
        assertEquals(s.getString(R.string.tag_Read), text(s, R.id.tv_statistic_tag_1));
        assertEquals("25%", text(s, R.id.tv_statistic_percent_1));
        assertEquals(s.getString(R.string.tag_housework), text(s, R.id.tv_statistic_tag_2));
        assertEquals("12.5%", text(s, R.id.tv_statistic_percent_2));
        assertEquals(s.getString(R.string.other1), text(s, R.id.tv_statistic_tag_3));
        assertEquals("12.5%", text(s, R.id.tv_statistic_percent_3));
    }

    @Test
    public void lineSeriesStartWhereDataStartsAndStepSevenPeriods() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -10);
        // A single 60 min session 10 days ago, so the current seven-day window is empty.
        seed(DateUtils.formatMillis(c.getTimeInMillis(), "yyyy-MM-dd"), 60, 1, "Work", 8);
        StatisticsActivity s = proStatistics();
        s.findViewById(R.id.iv_drawer_title_op).performClick();
        AppStart.idle(1000);
        // With no data the legend slot is gone, and the axis defaults run from 7 h at the top to 1
        // h at the bottom. The last x label is today's weekday, so the window ends today.
        assertEquals(View.GONE, s.findViewById(R.id.tv_statistic_line_0).getVisibility());
        assertEquals("7 h", text(s, R.id.tv_staticstics_linechart_y0));
        assertEquals("1 h", text(s, R.id.tv_staticstics_linechart_y6));
        assertEquals(DateUtils.formatMillis(System.currentTimeMillis(), "EEE"), text(s, R.id.tv_staticstics_linechart_x6));

        // A left-to-right swipe steps back seven days, to the window from today - 13 to today - 7.
        swipe(s.findViewById(R.id.ly_statistics_clv), 10, 600);
        Calendar shown = Calendar.getInstance();
        shown.add(Calendar.DATE, -7);
        Calendar from = (Calendar) shown.clone();
        from.add(Calendar.DATE, -6);
        assertEquals(DateUtils.formatMillis(from.getTimeInMillis(), "dd/MM/yyyy") + " - "
                + DateUtils.formatMillis(shown.getTimeInMillis(), "dd/MM/yyyy"), text(s, R.id.tv_staticstics_date));
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_statistic_line_0).getVisibility());
        assertEquals(s.getString(R.string.tag_work), text(s, R.id.tv_statistic_line_0));
        assertEquals(View.GONE, s.findViewById(R.id.tv_statistic_line_1).getVisibility());
        assertEquals("1.1 h", text(s, R.id.tv_staticstics_linechart_y0));
        // Reads the chart view's private dataSets. The session at today - 10 is index 3 of the
        // window that starts at today - 13, so the series is 60 min there and 0 elsewhere.
        ArrayList<ArrayList<Statistic>> drawn = ReflectionHelpers.getField(s.findViewById(R.id.clv_statistics), "dataSets");
        long[] series = new long[drawn.get(0).size()];
        for (int i = 0; i < series.length; i++) {
            series[i] = drawn.get(0).get(i).getTime() / 60000;
        }
        assertEquals("[0, 0, 0, 60, 0, 0, 0]", Arrays.toString(series));
    }
}

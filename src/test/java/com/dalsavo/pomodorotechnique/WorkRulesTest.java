/*
 * Checks unit-level rules: history rows come back newest first with every field intact, DateUtils
 * and NumberUtils handle edge inputs, and a bare TimeView ticker stops each phase at its limit.
 * The ticker test binds a fresh Program for each case through bind, sets its phase and time, then
 * calls release to let it tick. bind resets both counters, so each case counts only its own
 * callbacks.
 */
package com.dalsavo.pomodorotechnique;

import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.db.dao.HistoryDao;
import com.dalsavo.pomodorotechnique.entity.History;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.util.DateUtils;
import com.dalsavo.pomodorotechnique.util.NumberUtils;
import com.dalsavo.pomodorotechnique.widget.timeview.TimeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import static com.dalsavo.pomodorotechnique.AppStart.histories;
import static com.dalsavo.pomodorotechnique.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkRulesTest {
    /**
     * Atomic so counts written by the ticker's listeners are seen by waitFor and the assertions on
     * the test thread.
     */
    private final AtomicInteger stops = new AtomicInteger();
    private final AtomicInteger lastMinutes = new AtomicInteger();

    @Test
    public void historyDaoInsertsAndReadsNewestFirst() {
        assertTrue(histories().isEmpty());
        // Inserted out of order; reading back sorts by start time descending, so the second insert
        // (3000) comes first with its own fields.
        long[] starts = {2000L, 3000L, 1000L};
        for (int i = 0; i < starts.length; i++) {
            History h = new History();
            h.setStart_time(starts[i]);
            h.setEnd_time(starts[i] + 500);
            h.setDate("2024-01-0" + (i + 1));
            h.setP_id(10 + i);
            h.setP_name("p" + i);
            h.setP_level(i);
            h.setT_id(5 + i);
            new HistoryDao().insertHistory(h, null);
        }
        List<History> list = histories();
        assertEquals(3, list.size());
        assertEquals(3000L, list.get(0).getStart_time());
        assertEquals(2000L, list.get(1).getStart_time());
        assertEquals(1000L, list.get(2).getStart_time());
        History first = list.get(0);
        assertEquals(3500L, first.getEnd_time());
        assertEquals("2024-01-02", first.getDate());
        assertEquals(11L, first.getP_id());
        assertEquals("p1", first.getP_name());
        assertEquals(1, first.getP_level());
        assertEquals(6L, first.getT_id());
    }

    @Test
    public void dateUtilsEdges() {
        // Null, empty and unparsable input all give -1.
        assertEquals(-1, DateUtils.parseToMillis(null, "yyyy-MM-dd"));
        assertEquals(-1, DateUtils.parseToMillis("", "yyyy-MM-dd"));
        assertEquals(-1, DateUtils.parseToMillis("soon", "yyyy-MM-dd"));
        // A leap day formats back unchanged, and adding 24 h rolls into March.
        long millis = DateUtils.parseToMillis("2024-02-29", "yyyy-MM-dd");
        assertEquals("2024-02-29", DateUtils.formatMillis(millis, "yyyy-MM-dd"));
        assertEquals("2024-03-01", DateUtils.formatMillis(millis + 24 * 3600 * 1000L, "yyyy-MM-dd"));
        assertEquals("20:00", DateUtils.formatSeconds(1200, "mm:ss"));
        // The pattern has no hour field, so 3600 s wraps to 00:00; negative seconds give the error
        // string.
        assertEquals("00:00", DateUtils.formatSeconds(3600, "mm:ss"));
        assertEquals("00:59", DateUtils.formatSeconds(59, "mm:ss"));
        assertEquals("error params", DateUtils.formatSeconds(-1, "mm:ss"));
        TimeZone zone = TimeZone.getDefault();
        // Under a +5:30 zone, 1489 s (24 min 49 s) still formats as 24:49, so formatSeconds is not
        // shifted by the zone's half-hour offset; the zone is restored for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("24:49", DateUtils.formatSeconds(1489, "mm:ss"));
        TimeZone.setDefault(zone);
        assertEquals("error params", DateUtils.formatMillis(0, " "));
        assertEquals("error params", DateUtils.formatMillis(0, null));
        // Month numbers 0 and 13 fall back to December, and an unknown weekday gives Sunday.
        assertEquals(R.string.january_ab, DateUtils.monthAbbrRes(1));
        assertEquals(R.string.november_ab, DateUtils.monthAbbrRes(11));
        assertEquals(R.string.december_ab, DateUtils.monthAbbrRes(0));
        assertEquals(R.string.december_ab, DateUtils.monthAbbrRes(13));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.monday_ab), DateUtils.weekdayAbbr(Calendar.MONDAY));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sunday_ab), DateUtils.weekdayAbbr(99));
    }

    @Test
    public void numberUtilsParsesOnlyPlainIntegers() {
        assertEquals(12, NumberUtils.parseIntSafe("12"));
        assertEquals(-3, NumberUtils.parseIntSafe("-3"));
        assertEquals(7, NumberUtils.parseIntSafe("07"));
        assertEquals(0, NumberUtils.parseIntSafe(null));
        assertEquals(0, NumberUtils.parseIntSafe(""));
        assertEquals(0, NumberUtils.parseIntSafe(" 7"));
        // Only plain integer text parses; a leading space, a decimal point or a value above
        // Integer.MAX_VALUE (2147483647) gives 0.
        assertEquals(0, NumberUtils.parseIntSafe("1.5"));
        assertEquals(0, NumberUtils.parseIntSafe("99999999999"));
    }

    @Test
    public void tickerStopsEachPhaseAtItsLimit() {
        TimeView view = new TimeView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 200);
        view.setOnStopListener(stops::incrementAndGet);
        view.setOnLastMinuteListener(lastMinutes::incrementAndGet);
        int work = AppData.getWorkDuration();
        int rest = AppData.getBreakDuration();

        Program p = bind(view, 0, 0, 0, work - 0.1f);
        // Before release the time stays put for 150 ms and nothing stops.
        sleep(150);
        assertEquals(work - 0.1f, p.getNowTime(), 0.001f);
        assertEquals(0, stops.get());
        release();
        waitFor(() -> stops.get() > 0);
        // The time is clamped to the exact limit; in phase 0 the view does not pause, and the
        // last-minute callback fires once.
        assertEquals(work, p.getNowTime(), 0.001f);
        assertFalse(TimeView.isPause());
        assertEquals(1, lastMinutes.get());

        p = bind(view, 0, 1, 0, rest - 0.1f);
        release();
        waitFor(() -> stops.get() > 0);
        assertEquals(rest, p.getNowTime(), 0.001f);
        // Phase 1 stops at the break length and pauses; 100 ms more shows the stop fires only
        // once.
        assertTrue(TimeView.isPause());
        sleep(100);
        assertEquals(1, stops.get());

        // Phase 2 has no limit, so time passes the break length with no stop.
        p = bind(view, 0, 2, 0, rest + 1);
        release();
        sleep(150);
        assertEquals(0, stops.get());
        assertTrue(p.getNowTime() > rest + 1);

        // Type 2 counts to its down time: from 29.9 of 30 it stops and pauses at 30, with no
        // last-minute call.
        p = bind(view, 2, 0, 30, 29.9f);
        release();
        waitFor(() -> stops.get() > 0);
        assertEquals(30f, p.getNowTime(), 0.001f);
        assertTrue(TimeView.isPause());
        assertEquals(0, lastMinutes.get());

        // With a 120 s down time, 90 s left gives no last-minute call; 50 s left does.
        p = bind(view, 2, 0, 120, 30);
        release();
        sleep(150);
        assertEquals(0, lastMinutes.get());
        bind(view, 2, 0, 120, 70);
        release();
        waitFor(() -> lastMinutes.get() > 0);

        p = bind(view, 2, 0, 120, 119.9f);
        // A paused view neither advances nor stops.
        view.setPause(true);
        release();
        sleep(150);
        assertEquals(119.9f, p.getNowTime(), 0.001f);
        assertEquals(0, stops.get());

        p = new Program();
        p.setName("p");
        p.setType(Program.TYPE_ADD);
        p.setUseTimeWork(5000);
        // For TYPE_ADD, bind starts from the stored work time of 5000 s and counts up with no
        // stop.
        view.bind(p, false);
        assertEquals(5000f, p.getNowTime(), 0.001f);
        release();
        sleep(150);
        assertTrue(p.getNowTime() > 5000);
        assertEquals(0, stops.get());
    }

    private Program bind(TimeView view, int type, int nowType, long downTime, float nowTime) {
        Program p = new Program();
        p.setName("p");
        p.setType(type);
        p.setDownTime(downTime);
        view.bind(p, false);
        // Waits 60 ms for the ticker to settle after bind, then zeroes the counters so callbacks
        // from binding are not counted; resetting the last-minute mark lets that callback fire
        // again.
        sleep(60);
        stops.set(0);
        lastMinutes.set(0);
        p.setNowType(nowType);
        p.setNowTime(nowTime);
        view.setPreLastMinuiteTime(0);
        return p;
    }

    private static void release() {
        // The ticker holds the time until setTime is zeroed.
        ReflectionHelpers.setStaticField(TimeView.class, "setTime", 0L);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}

/*
 * Drives whole work sessions through the UI under Robolectric. A fresh MainActivity is launched
 * before each test, openWork clicks a program row and returns the WorkActivity it starts, and
 * runTimer moves the running program close to a limit so the ticker crosses it within
 * milliseconds. Results are read from the program, the shadowed SoundPool, notifications, started
 * activities, history rows and the program stored in the database. Rows 0, 1 and 2 are the Work
 * pomodoro, an add-up program and the Sports countdown, as the assertions on type and name show.
 */
package com.dalsavo.pomodorotechnique;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.db.dao.ProgramDao;
import com.dalsavo.pomodorotechnique.entity.History;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.sound.NoisePlayer;
import com.dalsavo.pomodorotechnique.ui.MainActivity;
import com.dalsavo.pomodorotechnique.ui.PomodoroTimeSettingActivity;
import com.dalsavo.pomodorotechnique.ui.SetUpActivity;
import com.dalsavo.pomodorotechnique.ui.WorkActivity;
import com.dalsavo.pomodorotechnique.ui.WorkLockScreenActivity;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;
import com.dalsavo.pomodorotechnique.widget.MyNumberTimePicker;
import com.dalsavo.pomodorotechnique.widget.timeview.TimeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.dalsavo.pomodorotechnique.AppStart.histories;
import static com.dalsavo.pomodorotechnique.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkJobsTest {
    private MainActivity main;

    @Before
    public void start() {
        main = AppStart.launch();
    }

    @Test
    public void pomodoroWorkThenBreakWithRingStarAndNoise() {
        ActivityController<WorkActivity> c = openWork(0);
        WorkActivity work = c.get();
        Program p = TimeView.getProgram();
        AppStart.idle(600);
        assertTrue(noisePlaying(work));
        // Starts 0.2 s short of the work length; waitFor returns once the ticker has moved the
        // program into its break.
        runTimer(AppData.getWorkDuration() - 0.2f);
        waitFor(() -> p.getNowType() == Program.NOWTYPE_REST);
        // Runs the UI work posted by the phase change, so the star, ring and noise checks see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, p.getNowStar());
        assertEquals(1, p.getCompleteUnitNum());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(AppData.getRings().get(0).getRaw()));
        assertFalse(noisePlaying(work));
        TextView finish = work.findViewById(R.id.tv_work_finish);
        // During a break the finish button reads SKIP; clicking it returns to work without closing
        // the activity.
        assertEquals("SKIP", finish.getText().toString());
        finish.performClick();
        assertEquals(Program.NOWTYPE_DOING, p.getNowType());
        assertEquals("FINISH", finish.getText().toString());
        assertFalse(work.isFinishing());
        // leave backdates the start by a minute before pressing back, so the session is saved as a
        // history row dated on that start.
        long start = leave(work);
        assertTrue(work.isFinishing());
        History h = histories().get(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(start)), h.getDate());
        assertEquals(p.getId(), h.getP_id());
        assertEquals("Work", h.getP_name());
        Program stored = stored(p.getId());
        // Stored work time is twice the work length; with the default 25 minutes (1500 s) that is
        // 3000.
        assertEquals(2L * AppData.getWorkDuration(), stored.getUseTimeWork());
        assertEquals(0, stored.getUseTimeRest());
        assertEquals(1, stored.getCompleteUnitNum());
        assertEquals(1, stored.getTodoNum());
    }

    @Test
    public void breakTimeAddsUpApartFromWorkTime() {
        WorkActivity work = openWork(0).get();
        Program p = TimeView.getProgram();
        runTimer(AppData.getWorkDuration() - 0.2f);
        waitFor(() -> p.getNowType() == Program.NOWTYPE_REST);
        runTimer(AppData.getBreakDuration() - 0.2f);
        waitFor(() -> p.getNowType() == Program.NOWTYPE_DOING);
        // Break time is counted in useTimeRest, apart from work time.
        assertEquals(AppData.getBreakDuration(), p.getUseTimeRest());
        runTimer(AppData.getWorkDuration() - 0.2f);
        waitFor(() -> p.getNowType() == Program.NOWTYPE_REST);
        leave(work);
        assertEquals(2L * AppData.getBreakDuration(), stored(p.getId()).getUseTimeRest());
    }

    @Test
    public void countdownEndsThenContinuesAndFinishes() {
        WorkActivity work = openWork(2).get();
        Program p = TimeView.getProgram();
        assertEquals(Program.TYPE_BYO, p.getType());
        View cont = work.findViewById(R.id.tv_work_continue);
        assertEquals(View.GONE, cont.getVisibility());
        // A countdown pauses itself when it reaches its down time; only then is the continue
        // button shown and the ring played.
        runTimer(p.getDownTime() - 0.2f);
        waitFor(TimeView::isPause);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(p.getDownTime(), p.getUseTimeWork());
        assertEquals(View.VISIBLE, cont.getVisibility());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(AppData.getRings().get(0).getRaw()));
        cont.performClick();
        // Continue restarts the count from below one second and brings the noise back.
        assertFalse(TimeView.isPause());
        assertTrue(p.getNowTime() < 1);
        assertEquals(View.GONE, cont.getVisibility());
        assertTrue(noisePlaying(work));
        // Backdated by a minute, as leave does, so finishing writes a history row.
        ReflectionHelpers.setField(work, "startTime", System.currentTimeMillis() - 60000);
        work.findViewById(R.id.tv_work_finish).performClick();
        assertTrue(work.isFinishing());
        assertEquals("Sports", histories().get(0).getP_name());
        assertEquals(p.getDownTime(), stored(p.getId()).getUseTimeWork());
    }

    @Test
    public void addUpLeftAtOnceSavesNothingThenResumesFromStoredTime() {
        ActivityController<WorkActivity> c = openWork(1);
        // Back pressed at once: the activity finishes but a session just begun writes no history.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
        assertTrue(histories().isEmpty());
        c.pause().stop().destroy();
        c = openWork(1);
        Program p = TimeView.getProgram();
        assertEquals(Program.TYPE_ADD, p.getType());
        // Moves the add-up timer to 125 s and waits until it passes 125.2 s; the stored work time
        // is then 125 whole seconds.
        runTimer(125f);
        waitFor(() -> p.getNowTime() > 125.2f);
        leave(c.get());
        assertEquals(1, histories().size());
        Program stored = stored(p.getId());
        assertEquals(125, stored.getUseTimeWork());
        assertEquals(2, stored.getTodoNum());
        c.pause().stop().destroy();
        // Reopening the same row restores the time from the stored program instead of starting at
        // zero.
        openWork(1);
        assertEquals(125f, TimeView.getProgram().getNowTime(), 0.01f);
    }

    @Test
    public void screenOffOpensLockScreenOnlyWhenLockIsOn() {
        ActivityController<WorkActivity> c = openWork(0);
        // Clears earlier starts so the null check below sees only what the screen-off broadcast
        // launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppStart.idle(50);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Turning on the lock checkbox stores a true flag in prefs; after that the same broadcast
        // opens the lock screen, shown over the keyguard.
        switchOn(R.id.cb_setup_lock);
        assertTrue(PrefsUtils.getBoolean2(main, "015"));
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        WorkLockScreenActivity lock = AppStart.open(WorkLockScreenActivity.class);
        assertTrue((lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        TextView finish = lock.findViewById(R.id.tv_work_finish);
        assertEquals("FINISH", finish.getText().toString());
        ReflectionHelpers.setField(c.get(), "startTime", System.currentTimeMillis() - 60000);
        // Finishing from the lock screen closes the work activity and saves one history row, but
        // the lock screen stays open until the work activity is destroyed.
        finish.performClick();
        AppStart.idle(50);
        assertTrue(c.get().isFinishing());
        assertEquals(1, histories().size());
        assertFalse(lock.isFinishing());
        c.pause().stop().destroy();
        AppStart.idle(50);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void backgroundNotificationActionsContinueAndFinish() throws Exception {
        // With singleTop, an intent for an activity already on top of its task goes to that
        // instance, so notification actions reach the running WorkActivity.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, main.getPackageManager()
                .getActivityInfo(new ComponentName(main, WorkActivity.class), 0).launchMode);
        ActivityController<WorkActivity> c = openWork(2);
        WorkActivity work = c.get();
        Program p = TimeView.getProgram();
        runTimer(p.getDownTime() - 0.2f);
        waitFor(TimeView::isPause);
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        // No notification while the activity is in front; pausing it posts one, timed at the
        // session's start.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        c.pause();
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("Sports", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals((long) ReflectionHelpers.getField(work, "startTime"), n.when);
        assertEquals(2, n.actions.length);
        assertEquals("FINISH", n.actions[0].title.toString());
        assertEquals("CONTINUE", n.actions[1].title.toString());
        send(n.actions[1]);
        assertFalse(TimeView.isPause());
        assertTrue(p.getNowTime() < 1);
        ReflectionHelpers.setField(work, "startTime", System.currentTimeMillis() - 60000);
        // A finish sent right after continue is ignored; clearing lastClickTime lifts that click
        // guard so the next finish closes the activity.
        send(n.actions[0]);
        assertFalse(work.isFinishing());
        ReflectionHelpers.setField(work, "lastClickTime", 0L);
        send(n.actions[0]);
        assertTrue(work.isFinishing());
        assertEquals(1, histories().size());
        c.stop().destroy();
        // Destroying the activity removes its notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void pomodoroLengthsSavedWithinPickerRanges() {
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        setUp.findViewById(R.id.ly_setup_pomototime).performClick();
        PomodoroTimeSettingActivity page = AppStart.open(PomodoroTimeSettingActivity.class);
        TextView workText = page.findViewById(R.id.tv_pomodorotime_work);
        assertEquals("25 min", workText.getText().toString());
        MyNumberTimePicker picker = page.findViewById(R.id.np_pomodorotime);
        page.findViewById(R.id.ly_pomodorotime_work).performClick();
        // The work picker spans 1 to 99 minutes and the break picker 0 to 60; values are saved in
        // seconds, so 30 min becomes 1800.
        assertEquals(1, picker.getMinValue());
        assertEquals(99, picker.getMaxValue());
        assertEquals(25, picker.getValue());
        picker.setValue(30);
        page.findViewById(R.id.tv_pomodoro_save).performClick();
        assertEquals(1800, AppData.getWorkDuration());
        assertEquals("30 min", workText.getText().toString());
        page.findViewById(R.id.ly_pomodorotime_rest).performClick();
        assertEquals(0, picker.getMinValue());
        assertEquals(60, picker.getMaxValue());
        assertEquals(5, picker.getValue());
        picker.setValue(0);
        page.findViewById(R.id.tv_pomodoro_save).performClick();
        // Both stored values are checked, so saving a zero break leaves the work length at 1800.
        assertEquals(0, PrefsUtils.getInt2(page, "023", -1));
        assertEquals(1800, PrefsUtils.getInt2(page, "022", -1));
        assertEquals("0 min", AppStart.text(page, R.id.tv_pomodorotime_rest));
    }

    @Test
    public void lastMinuteSoundOnlyWhenSwitchOn() {
        ActivityController<WorkActivity> c = openWork(0);
        Program p = TimeView.getProgram();
        // Moves to 30 s before the end of work and waits until under 29.7 s remain; with the
        // switch off, no last-minute sound plays.
        runTimer(AppData.getWorkDuration() - 30);
        waitFor(() -> p.getNowTime() > AppData.getWorkDuration() - 29.7f);
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.lastminute));
        c.pause().stop().destroy();
        switchOn(R.id.cb_setup_lastminite);
        openWork(0);
        Program q = TimeView.getProgram();
        runTimer(AppData.getWorkDuration() - 30);
        waitFor(() -> q.getNowTime() > AppData.getWorkDuration() - 29.7f);
        // With the switch on, crossing the same point plays the sound exactly once.
        assertEquals(1, shadowOf(soundPool()).getResourcePlaybacks(R.raw.lastminute).size());
    }

    private ActivityController<WorkActivity> openWork(int row) {
        // Idles 50 ms so the main list has laid out its rows; findViewHolderForAdapterPosition
        // returns null for a row not yet laid out.
        AppStart.idle(50);
        RecyclerView list = main.findViewById(R.id.rcv_main);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return AppStart.openController(WorkActivity.class);
    }

    private void switchOn(int checkbox) {
        Robolectric.buildActivity(SetUpActivity.class).setup().get().findViewById(checkbox).performClick();
    }

    private void runTimer(float nowTime) {
        // Zeroing the static setTime lets the ticker advance from the new time; WorkRulesTest
        // shows the time stays put until this is done.
        TimeView.getProgram().setNowTime(nowTime);
        ReflectionHelpers.setStaticField(TimeView.class, "setTime", 0L);
    }

    private long leave(WorkActivity work) {
        // Backdating by 60 s makes the session long enough to be kept as history; the start is
        // returned for the date check.
        long start = System.currentTimeMillis() - 60000;
        ReflectionHelpers.setField(work, "startTime", start);
        work.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return start;
    }

    private void send(Notification.Action action) {
        try {
            // send throws a checked exception if the pending intent is canceled, rethrown as
            // AssertionError so the test fails; the 20 ms idle lets the delivered intent be
            // handled.
            action.actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        AppStart.idle(20);
    }

    private static SoundPool soundPool() {
        // SoundPlayer holds the SoundPool statically; its shadow records which raw resources were
        // played.
        return ReflectionHelpers.getStaticField(SoundPlayer.class, "soundPool");
    }

    private static boolean noisePlaying(WorkActivity work) {
        Map<Integer, NoisePlayer.Track> tracks = ReflectionHelpers.getField(
                ReflectionHelpers.getField(work, "noisePlayer"), "tracks");
        // False if any track has no player or a stopped one; an empty map also gives false, so
        // having no noise set up never counts as playing.
        for (NoisePlayer.Track t : tracks.values()) {
            if (t.player == null || !t.player.isPlaying()) {
                return false;
            }
        }
        return !tracks.isEmpty();
    }

    private static Program stored(long id) {
        List<Program> out = new ArrayList<>();
        // queryPrograms reports through a callback, so matches are collected and waitFor polls
        // until the program appears; the first match is returned.
        new ProgramDao().queryPrograms((code, list) -> {
            for (Program p : list) {
                if (p.getId() == id) {
                    out.add(p);
                }
            }
        });
        waitFor(() -> !out.isEmpty());
        return out.get(0);
    }
}

/*
 * Checks the program store and the settings AppData keeps in preferences, under Robolectric.
 * ProgramDao calls answer through callbacks, so the query and run helpers poll the looper until a
 * result arrives, and run fails unless the result code is 0. Each test reads back through the same
 * query, whose listing hides rows in state 2 and follows the order written by updateOrder. The
 * AppData test forces reloads from preferences by clearing AppData's cached static fields, and
 * counts the offer screen MainActivity opens as the expiry date moves.
 */
package com.dalsavo.pomodorotechnique;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.db.dao.ProgramDao;
import com.dalsavo.pomodorotechnique.entity.Noise;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.ui.MainActivity;
import com.dalsavo.pomodorotechnique.ui.ProAdvActivity;
import com.dalsavo.pomodorotechnique.util.DateUtils;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramRulesTest {

    private final ProgramDao dao = new ProgramDao();

    @Test
    public void seedRowsAndStateFilter() {
        List<Program> seeds = query();
        // Each seed prints as name|type|level|state|tagId|downTime|tag image, so Sports is type 2,
        // level 2, tag 10 with a downTime of 7200.
        assertEquals(Arrays.asList("Work|0|0|0|8|0|7", "Learn|1|1|0|9|0|8", "Sports|2|2|0|10|7200|9"), describe(seeds));
        assertEquals(R.mipmap.tag_work, seeds.get(0).getTag().getImageRes());

        // A row in state 1 is still listed but one in state 2 is not, giving four names from five
        // rows.
        insert(program("Paused", 1, 0));
        insert(program("Archived", 2, 0));
        assertEquals(Arrays.asList("Work", "Learn", "Sports", "Paused"), names(query()));

        AppStart.launch();
        // getPrograms(0) keeps only state-0 rows, so Paused drops out, and getPrograms(2) comes
        // back empty although Archived was inserted.
        assertEquals(Arrays.asList("Work", "Learn", "Sports"), names(AppData.getPrograms(0)));
        assertTrue(AppData.getPrograms(2).isEmpty());
    }

    @Test
    public void insertUpdateAndOrder() {
        // The receiver keeps the last refresh broadcast so the insert's notification can be
        // inspected after idling.
        AtomicReference<Intent> refresh = new AtomicReference<>();
        GApplication.instance.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh.set(intent);
            }
        }, new IntentFilter("com.dalsavo.pomodorotechnique.reciever.RefreshProgramReceiver"));
        Program added = program("Read", 0, 123456789L);
        added.setUseTimeRest(11);
        added.setUseTimeWork(22);
        insert(added);
        AppStart.idle(10);
        assertNotNull(refresh.get());
        // The broadcast carries the id the program had before insert (123456789) under 016, while
        // the program under 003 already holds the new row id 4, one past the three seeds.
        assertEquals(123456789L, refresh.get().getLongExtra("016", 0));
        assertEquals(4, ((Program) refresh.get().getSerializableExtra("003")).getId());
        // Index 3 is the new row, listed after the three seeds, and both use times survive the
        // round trip.
        Program stored = query().get(3);
        assertEquals(11, stored.getUseTimeRest());
        assertEquals(22, stored.getUseTimeWork());

        stored.setName("Read more");
        stored.setLevel(3);
        stored.setUseTimeWork(33);
        // Updating to the deleted state stamps lastUpdateTime and hides the row from query.
        stored.setState(Program.STATE_DELETE);
        run(cb -> dao.updateProgram(stored, cb));
        assertTrue(stored.getLastUpdateTime() > 0);
        assertEquals(Arrays.asList("Work", "Learn", "Sports"), names(query()));
        // Updating a program with no stored row (id 99) still reports code 0, as run requires.
        Program missing = program("Nobody", 0, 99);
        run(cb -> dao.updateProgram(missing, cb));
        stored.setState(Program.STATE_TODO);
        // Restoring STATE_TODO brings the row back at index 3 with its new name, level and work
        // time, the earlier rest time, and the lastUpdateTime that update wrote onto stored.
        run(cb -> dao.updateProgram(stored, cb));
        Program back = query().get(3);
        assertEquals("Read more|0|3|0|10|0|9", describe(Arrays.asList(back)).get(0));
        assertEquals(33, back.getUseTimeWork());
        assertEquals(11, back.getUseTimeRest());
        assertEquals(stored.getLastUpdateTime(), back.getLastUpdateTime());

        ArrayList<Program> order = query();
        ArrayList<Program> reversed = new ArrayList<>(Arrays.asList(order.get(3), order.get(2), order.get(1), order.get(0)));
        // updateOrder stores the list positions, so passing the four rows reversed makes query
        // return them reversed.
        run(cb -> dao.updateOrder(reversed, cb));
        assertEquals(Arrays.asList("Read more", "Sports", "Learn", "Work"), names(query()));
    }

    @Test
    public void appDataDefaultsAndExpiryDate() {
        assertEquals("", AppData.getExpiryDate());
        assertFalse(AppData.isExpired());
        // Fresh defaults are 1500 work, 300 break, mode 0 and a noise of sound 101 at 70 with 102
        // at 30, with nothing saved yet under 026.
        assertEquals(1500, AppData.getWorkDuration());
        assertEquals(300, AppData.getBreakDuration());
        assertEquals(0, AppData.getMode());
        Noise noise = AppData.getNoise();
        assertEquals(Arrays.asList(101, 102), new ArrayList<>(noise.getRids()));
        assertEquals(Arrays.asList(70, 30), Arrays.asList(noise.getValues().get(101), noise.getValues().get(102)));
        assertNull(PrefsUtils.loadObject(GApplication.instance, "026"));

        AppData.setWorkDuration(1800);
        AppData.setExpiryDate("2999-01-01");
        // The expiry is kept under preference 007 as Base64 of the date text.
        assertEquals("2999-01-01", new String(Base64.decode(PrefsUtils.getString2(GApplication.instance, "007"), Base64.DEFAULT)));
        // Nulling expiryDate and setting workDuration to -1 drops AppData's cached values, so the
        // getters must reload them from preferences.
        ReflectionHelpers.setStaticField(AppData.class, "expiryDate", null);
        ReflectionHelpers.setStaticField(AppData.class, "workDuration", -1);
        assertEquals("2999-01-01", AppData.getExpiryDate());
        assertEquals(1800, AppData.getWorkDuration());
        assertTrue(AppData.isExpired());
        AppData.setExpiryDate("2000-01-01");
        assertFalse(AppData.isExpired());

        PrefsUtils.saveBoolean(GApplication.instance, "008", true);
        assertEquals(Integer.valueOf(1), proAdvOffer());
        // Three days ahead is 3 × 24 × 3600 × 1000 = 259,200,000 ms; with that expiry MainActivity
        // opens no offer, while a past date or today's date opens ProAdvActivity with 1 in cache
        // entry 030.
        AppData.setExpiryDate(DateUtils.formatMillis(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L, "yyyy-MM-dd"));
        assertNull(proAdvOffer());
        AppData.setExpiryDate(DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd"));
        assertEquals(Integer.valueOf(1), proAdvOffer());
    }

    /**
     * Clears AppData's cache, creates a MainActivity and returns null when it started nothing;
     * otherwise it asserts the started activity is ProAdvActivity and returns cache entry 030.
     */
    private Integer proAdvOffer() {
        AppData.getCache().clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(ProAdvActivity.class.getName(), next.getComponent().getClassName());
        return (Integer) AppData.getCache().get("030");
    }

    private static Program program(String name, int state, long id) {
        Program p = new Program();
        p.setName(name);
        p.setState(state);
        p.setId(id);
        // Every test program uses tag 10, which is why describe shows tagId 10 for them.
        p.setTagId(10);
        return p;
    }

    private void insert(Program p) {
        run(cb -> dao.insertProgram(p, cb));
    }

    /**
     * Waits up to 1000 rounds of 20 ms, about twenty seconds of idle time, and returns null if the
     * callback never fired.
     */
    private ArrayList<Program> query() {
        AtomicReference<ArrayList<Program>> out = new AtomicReference<>();
        dao.queryPrograms((code, list) -> out.set(list));
        for (int i = 0; i < 1000 && out.get() == null; i++) AppStart.idle(20);
        return out.get();
    }

    /**
     * Hands a fresh callback to call, keeps only its code and ignores the second argument; a
     * callback that never fires leaves null and fails the check against 0.
     */
    private static void run(java.util.function.Consumer<com.dalsavo.pomodorotechnique.db.Callback<Integer>> call) {
        AtomicReference<Integer> code = new AtomicReference<>();
        call.accept((c, r) -> code.set(c));
        for (int i = 0; i < 1000 && code.get() == null; i++) AppStart.idle(20);
        assertEquals(Integer.valueOf(0), code.get());
    }

    private static List<String> names(List<Program> list) {
        List<String> out = new ArrayList<>();
        for (Program p : list) out.add(p.getName());
        return out;
    }

    /**
     * Builds the pipe-joined form the tests compare, including the image of the program's tag.
     */
    private static List<String> describe(List<Program> list) {
        List<String> out = new ArrayList<>();
        for (Program p : list) {
            out.add(p.getName() + "|" + p.getType() + "|" + p.getLevel() + "|" + p.getState() + "|" + p.getTagId()
                    + "|" + p.getDownTime() + "|" + p.getTag().getImage());
        }
        return out;
    }
}

/*
 * Robolectric tests of the to-do list on the main page: the programs stored on first start, the
 * guide and offer pages, adding and editing a program, drag and swipe, drawer navigation, theme
 * colours and the notice dialog. After each UI action the tests check both the visible list and
 * the program_t rows, read with raw SQL through DbHelper, along with AppData's in-memory lists. A
 * later AppStart.launch stands in for a restart, to show that changes outlive the page. Views are
 * driven by clicks, touch events and the page's ItemTouchHelper callback, and the looper is idled
 * between steps so background writes and animations can finish.
 */
package com.dalsavo.pomodorotechnique;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.db.DbHelper;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.ui.AddTodoWithTextActivity;
import com.dalsavo.pomodorotechnique.ui.DialogActivity;
import com.dalsavo.pomodorotechnique.ui.GuideActivity;
import com.dalsavo.pomodorotechnique.ui.HistoryActivity;
import com.dalsavo.pomodorotechnique.ui.MainActivity;
import com.dalsavo.pomodorotechnique.ui.ProAdvActivity;
import com.dalsavo.pomodorotechnique.ui.SetUpActivity;
import com.dalsavo.pomodorotechnique.ui.StatisticsActivity;
import com.dalsavo.pomodorotechnique.util.DialogUtils;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each test runs on a fixed 360x640 dp xhdpi screen (720x1280 px), which the raw touch coordinates
 * below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListJobsTest {

    @Test
    public void startSeedsProgramsAndShowsList() {
        MainActivity main = AppStart.launch();
        // The first start stores three listed programs, given as name|type|level|tagId|downTime
        // for the rows with state 0.
        assertEquals(Arrays.asList("Work|0|0|8|0", "Learn|1|1|9|0", "Sports|2|2|10|7200"),
                rows("SELECT name,type,level,tagId,downTime FROM program_t WHERE state=0 ORDER BY id"));
        RecyclerView rv = main.findViewById(R.id.rcv_main);
        assertEquals(Arrays.asList("Work", "Learn", "Sports"), listed(rv));
        assertEquals(View.GONE, main.findViewById(R.id.ly_main_nullitem).getVisibility());
    }

    @Test
    public void guideOnFirstStartThenProOfferOnLaterStart() {
        // The first launch opens the four-page guide. Pages 1 and 2 set their own text, and moving
        // to page 3 finishes it.
        AppStart.launch();
        GuideActivity guide = AppStart.open(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        TextView content = guide.findViewById(R.id.tv_guide_content);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);
        assertEquals(guide.getString(R.string.guidetext1), content.getText().toString());
        pager.setCurrentItem(2, false);
        assertEquals(guide.getString(R.string.guidetext2), content.getText().toString());
        assertFalse(guide.isFinishing());
        pager.setCurrentItem(3, false);
        assertTrue(guide.isFinishing());

        // A second launch opens ProAdvActivity instead, and the cache key "030" then holds 0.
        AppStart.launch();
        AppStart.awaitStarted(ProAdvActivity.class);
        assertEquals(0, AppData.getCache().get("030"));
    }

    @Test
    public void addTodoRefusesEmptyNameAndZeroCountdownThenSaves() {
        MainActivity main = AppStart.launch();
        // Saving with nothing entered closes the page but inserts nothing, so the three
        // first-start rows remain.
        AddTodoWithTextActivity add = openAdd(main, null);
        add.findViewById(R.id.iv_add_save).performClick();
        assertTrue(add.isFinishing());
        AppStart.idle(200);
        assertEquals(3, rows("SELECT id FROM program_t").size());

        add = openAdd(main, null);
        View root = add.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A 350 px downward drag on the page brings the tag list to the top (Y of 0), so its item
        // at position 2 can be clicked.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 900, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 360, 1250, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 360, 1250, 0));
        AppStart.idle(300);
        RecyclerView tags = add.findViewById(R.id.rcv_add_type);
        assertEquals(0f, tags.getY(), 0.5f);
        tags.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppStart.idle(300);
        ((EditText) add.findViewById(R.id.ed_add)).setText("reading");
        // rb_add_3 sets level 3. A 0 h 0 min countdown is refused: the page stays open and shows
        // this exact text, trailing space included.
        add.findViewById(R.id.ly_add_countdown).performClick();
        add.findViewById(R.id.rb_add_3).performClick();
        NumberPicker hour = add.findViewById(R.id.np_add_hour);
        NumberPicker minute = add.findViewById(R.id.np_add_min);
        hour.setValue(0);
        minute.setValue(0);
        add.findViewById(R.id.iv_add_save).performClick();
        AppStart.idle(300);
        assertFalse(add.isFinishing());
        assertTrue(hasText(add.getWindow().getDecorView(), "durantion is zero "));

        // 1 h 30 min is stored as downTime 5400, that is 90 minutes in seconds. The name typed as
        // "reading" is listed and stored as "Reading".
        hour.setValue(1);
        minute.setValue(30);
        add.findViewById(R.id.iv_add_save).performClick();
        assertTrue(add.isFinishing());
        RecyclerView rv = main.findViewById(R.id.rcv_main);
        // The new program goes to the top of the list, and a relaunch shows the same order read
        // back from storage.
        AppStart.idleUntil(() -> AppData.getPrograms(0).size() == 4);
        assertEquals(Arrays.asList("Reading", "Work", "Learn", "Sports"), listed(rv));
        assertEquals(Arrays.asList(AppData.getPrograms(0).get(0).getId() + "|Reading|2|3|3|5400|0"),
                rows("SELECT id,name,type,level,tagId,downTime,state FROM program_t WHERE id>3"));
        assertEquals(2, AppData.getMode());
        AppStart.idle(200);
        assertEquals(Arrays.asList("Reading", "Work", "Learn", "Sports"),
                listed(AppStart.launch().findViewById(R.id.rcv_main)));
    }

    @Test
    public void editTodoUpdatesInPlaceOrArchivesOnRename() {
        MainActivity main = AppStart.launch();
        RecyclerView rv = main.findViewById(R.id.rcv_main);
        // Changing only the level of the first program (Work, id 1) updates that row, so the table
        // keeps its three ids.
        AddTodoWithTextActivity add = openAdd(main, rv);
        add.findViewById(R.id.rb_add_4).performClick();
        add.findViewById(R.id.iv_add_save).performClick();
        AppStart.idleUntil(() -> rows("SELECT level FROM program_t WHERE id=1").equals(Arrays.asList("4")));
        assertEquals(3, rows("SELECT id FROM program_t").size());
        assertEquals(1, AppData.getPrograms(0).get(0).getId());
        assertEquals(4, AppData.getPrograms(0).get(0).getLevel());

        // A rename inserts a new row (id 4) at the top of the list and sets the old id 1 to state
        // 2. AppData.getPrograms(2) then returns it, while the listed programs are those of state
        // 0.
        add = openAdd(main, rv);
        ((EditText) add.findViewById(R.id.ed_add)).setText("Workout");
        add.findViewById(R.id.iv_add_save).performClick();
        AppStart.idleUntil(() -> rows("SELECT id FROM program_t").size() == 4 && listed(rv).size() == 3);
        assertEquals(Arrays.asList("1|2", "2|0", "3|0", "4|0"), rows("SELECT id,state FROM program_t ORDER BY id"));
        assertEquals(Arrays.asList("Workout", "Learn", "Sports"), listed(rv));
        assertEquals(4, AppData.getPrograms(0).get(0).getId());
        assertEquals(1, AppData.getPrograms(2).get(0).getId());

        // With that tag's state set to 1, the next rename still stores tagId 8, and the mode
        // becomes 7.
        AppData.getTags().get(7).setState(1);
        add = openAdd(main, rv);
        ((EditText) add.findViewById(R.id.ed_add)).setText("Workouts");
        add.findViewById(R.id.iv_add_save).performClick();
        AppStart.idleUntil(() -> listed(rv).get(0).equals("Workouts"));
        assertEquals(Arrays.asList("8"), rows("SELECT tagId FROM program_t WHERE state=0 AND name='Workouts'"));
        assertEquals(7, AppData.getMode());
    }

    @Test
    public void dragReordersAndSwipeDeletesAcrossRestart() {
        MainActivity main = AppStart.launch();
        RecyclerView rv = main.findViewById(R.id.rcv_main);
        // Drives the list's private ItemTouchHelper callback directly. Each onMove or onSwiped is
        // followed by clearView, as at the end of a real gesture.
        ItemTouchHelper.Callback cb = ReflectionHelpers.getField(main, "touchCallback");
        RecyclerView.ViewHolder work = rv.findViewHolderForAdapterPosition(0);
        cb.onMove(rv, work, rv.findViewHolderForAdapterPosition(1));
        cb.clearView(rv, work);
        AppStart.idle(100);
        RecyclerView.ViewHolder sports = rv.findViewHolderForAdapterPosition(2);
        // A left swipe removes Sports from the list and sets its row to state 3 instead of
        // deleting it.
        cb.onSwiped(sports, ItemTouchHelper.LEFT);
        cb.clearView(rv, sports);
        AppStart.idle(100);
        assertEquals(Arrays.asList("Learn", "Work"), listed(rv));
        AppStart.idleUntil(() -> rows("SELECT state FROM program_t WHERE name='Sports'").equals(Arrays.asList("3")));

        // The relaunch reads the programs again, so the Learn, Work order shows that the drag was
        // stored.
        AppStart.launch();
        List<String> names = new ArrayList<>();
        for (Program p : AppData.getPrograms(0)) names.add(p.getName());
        assertEquals(Arrays.asList("Learn", "Work"), names);
    }

    @Test
    public void drawerNavigatesBetweenPagesAndThemeRecoloursMenu() {
        MainActivity main = AppStart.launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_drawer);
        // The status bar behind the drawer title is painted with the current theme colour.
        assertEquals(main.getResources().getColor(ThemeUtils.getThemeColor()), colorOf(main.findViewById(R.id.ly_drawer_title_statusbar)));
        main.findViewById(R.id.ly_drawer_title_menu).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.ly_drawer_menu_history).performClick();
        // Picking History from the drawer starts it with extra "004" set to 1 and keeps the main
        // page open. Moving on from History, Statistics and Setup finishes each page being left.
        Intent intent = AppStart.awaitStarted(HistoryActivity.class);
        assertEquals(1, intent.getIntExtra("004", 0));
        assertFalse(main.isFinishing());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        history.findViewById(R.id.ly_drawer_title_menu).performClick();
        frames(history);
        ((DrawerLayout) history.findViewById(R.id.drawer_drawer)).closeDrawers();
        frames(history);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        history.findViewById(R.id.ly_drawer_menu_statistics).performClick();
        StatisticsActivity stats = AppStart.open(StatisticsActivity.class);
        assertTrue(history.isFinishing());
        stats.findViewById(R.id.ly_drawer_menu_set).performClick();
        SetUpActivity setUp = AppStart.open(SetUpActivity.class);
        assertTrue(stats.isFinishing());
        setUp.findViewById(R.id.ly_drawer_menu_todo).performClick();
        AppStart.awaitStarted(MainActivity.class);
        assertTrue(setUp.isFinishing());

        // Changing the theme index only takes effect on the open page when this broadcast action
        // is sent. The menu and the selected to-do entry then take the theme 2 colours.
        ThemeUtils.setCurrentThemeIndex(2);
        main.sendBroadcast(new Intent("com.dalsavo.pomodorotechnique.reciever.ChangeThemeReceiver"));
        AppStart.idle(50);
        assertEquals(main.getResources().getColor(R.color.t2menu), colorOf(main.findViewById(R.id.ly_drawer_menu)));
        assertEquals(main.getResources().getColor(R.color.t2menuselected), colorOf(main.findViewById(R.id.ly_drawer_menu_todo)));
    }

    @Test
    public void dialogPageShowsNoticeAndOkCloses() {
        MainActivity main = AppStart.launch();
        // showDialog starts a separate DialogActivity that carries the message, and the cache key
        // "031" is still unset while it shows.
        DialogUtils.showDialog(main, R.string.youneedproaccount);
        DialogActivity dialog = AppStart.open(DialogActivity.class);
        assertEquals(main.getString(R.string.youneedproaccount), AppStart.text(dialog, R.id.tv_dialog_msg));
        assertNull(AppData.getCache().get("031"));
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(dialog.isFinishing());
    }

    /**
     * With null, opens the add page from the title icon; otherwise it opens the edit page for the
     * first row. The idles give the list time to bind its holders and the new page time to load.
     */
    private static AddTodoWithTextActivity openAdd(MainActivity main, RecyclerView editFirstOf) {
        if (editFirstOf == null) {
            main.findViewById(R.id.iv_drawer_title_op).performClick();
        } else {
            AppStart.idle(50);
            editFirstOf.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_main_edit).performClick();
        }
        AddTodoWithTextActivity add = AppStart.open(AddTodoWithTextActivity.class);
        AppStart.idle(400);
        return add;
    }

    /**
     * Runs 30 steps of 20 ms (600 ms of looper time), drawing the window after each step so drawer
     * animations advance before their state is checked.
     */
    private static void frames(android.app.Activity a) {
        View root = a.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            AppStart.idle(20);
            root.draw(new Canvas(frame));
        }
    }

    /**
     * Reads each name by adapter position, which works only for rows that are laid out, so it
     * idles first to let a changed list rebind.
     */
    private static List<String> listed(RecyclerView rv) {
        AppStart.idle(50);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_item_main_name)).getText().toString());
        }
        return names;
    }

    /**
     * Joins each result row's columns as strings with '|'. The cursor is closed by
     * try-with-resources.
     */
    private static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = DbHelper.getInstance().getWritable().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    /**
     * Searches depth first for a TextView whose text equals the given string exactly.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Works only for views whose background is a ColorDrawable; any other background throws
     * ClassCastException.
     */
    private static int colorOf(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }
}

/*
 * Lists the to-do programs from AppData.getPrograms(0) in a RecyclerView, where a drag reorders
 * rows and a swipe deletes one, and an empty-state view appears when no programs are left. One
 * broadcast receiver keeps the page in step with the rest of the app: it mirrors the drawer state,
 * replaces or inserts programs that arrive in broadcasts, or reapplies the theme. The programs
 * list must always be in displayed order, because row clicks and touch callbacks read it by
 * adapter position. Every change is made to programs first and then signalled to the adapter, and
 * order changes are saved through ProgramDao. On first display the page may forward to the guide
 * or to the pro page, depending on prefs and the expiry date.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.adapter.SwipeListAdapter;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.db.dao.ProgramDao;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.DateUtils;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 待办列表页面 (drawer menu 1)
 */
public class MainActivity extends DrawerActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private View nullItemLayout;
    private ProgramAdapter adapter;
    private ArrayList<Program> programs;

    @Override
    protected int getCurrentMenu() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        // Loaded before setupContent, which hands it to the adapter and checks it for the empty
        // view.
        programs = AppData.getPrograms(0);
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rcv_main);
        nullItemLayout = findView(R.id.ly_main_nullitem);
    }

    @Override
    public void initListeners() {
        setTitleOpClickListener(this);
        // One receiver handles three actions, and onReceive tells them apart by action string. It
        // is registered here and unregistered in onDestroy, so it stays active for as long as the
        // page exists.
        IntentFilter filter = new IntentFilter("com.dalsavo.pomodorotechnique.reciever.RefreshListReceiver");
        filter.addAction("com.dalsavo.pomodorotechnique.reciever.RefreshProgramReceiver");
        filter.addAction("com.dalsavo.pomodorotechnique.reciever.HomeDrawerCTReceiver");
        registerReceiver(receiver, filter);
    }

    @Override
    public void setupContent() {
        setTitle(getString(R.string.main_title));
        setTitleOpIcon(R.mipmap.ic_add);
        setTitleTint(Color.WHITE);
        // Applied before the list is built, so the bars are coloured from the first frame.
        applyTheme();

        adapter = new ProgramAdapter(context);
        adapter.setItems(programs);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Dragging up or down reorders rows and swiping left or right deletes one; both are
        // handled by touchCallback.
        new ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView);
        // Needed once after loading, since the list may start out empty.
        refreshNullItem();
    }

    @Override
    public void onViewReady() {
        // Shows the guide once: 008 is set to true before the guide opens, so later launches skip
        // this branch.
        if (!PrefsUtils.getBoolean2(context, "008")) {
            PrefsUtils.saveBoolean(context, "008", true);
            openPage(GuideActivity.class);
        } else if (TextUtils.isEmpty(AppData.getExpiryDate())) {
            // The mode is put in the cache before openPage so the next page can take it out during
            // its own initData.
            putData("030", 0);
            openPage(ProAdvActivity.class);
        } else if (DateUtils.parseToMillis(AppData.getExpiryDate(), "yyyy-MM-dd")
                - System.currentTimeMillis() < 24 * 60 * 60 * 1000L) {
            // Less than a day left, or already past: the expiring / expired view.
            putData("030", 1);
            // For example, with 12 hours left the difference is 43,200,000 ms, which is under
            // 86,400,000, so mode 1 is used. A date already past gives a negative difference and
            // lands here as well.
            openPage(ProAdvActivity.class);
        }
    }

    /**
     * The status strip needs a resolved colour, hence getColor for both bars.
     */
    private void applyTheme() {
        setStatusBarColor(getResources().getColor(ThemeUtils.getThemeColor()));
        setTitleBarColor(getResources().getColor(ThemeUtils.getThemeTint()));
    }

    private void refreshNullItem() {
        // Called after every change to the list size: on load, on swipe and after each broadcast.
        nullItemLayout.setVisibility(programs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Linear search by program id that returns -1 when the id is not listed. Callers treat -1
     * either as a new program or as a program to ignore.
     */
    private int indexOf(long id) {
        for (int i = 0; i < programs.size(); i++) {
            if (programs.get(i).getId() == id) return i;
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // The title op icon: a new to-do.
        SoundPlayer.play(R.raw.button_click);
        openPage(AddTodoWithTextActivity.class);
        // The editor opens with a fade, while the work page opens with a slide.
        overridePendingTransition(R.anim.slide_in_fade, R.anim.slide_out_fade);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            // The drawer branch returns early, so it never touches the list or the adapter.
            if ("com.dalsavo.pomodorotechnique.reciever.HomeDrawerCTReceiver".equals(action)) {
                // Another drawer page opened or closed its drawer; this page follows it.
                if (intent.getIntExtra("018", 0) == 1) {
                    // Opened and closed without animation.
                    getDrawerLayout().openDrawer(Gravity.START, false);
                } else {
                    getDrawerLayout().closeDrawer(Gravity.START, false);
                }
                return;
            }
            // Read for both list actions. RefreshProgram finds its row by the id in 016 rather
            // than by the program's own id.
            Program program = (Program) intent.getSerializableExtra("003");
            if ("com.dalsavo.pomodorotechnique.reciever.RefreshProgramReceiver".equals(action)) {
                int index = indexOf(intent.getLongExtra("016", 0));
                // An unknown id is ignored, but the list is still redrawn below.
                if (index >= 0) programs.set(index, program);
            } else if (program != null) {
                int index = indexOf(program.getId());
                if (index >= 0) programs.set(index, program);
                else {
                    programs.add(0, program);
                    new ProgramDao().updateOrder(programs, null);
                }
            } else {
                // A refresh-list broadcast without a program is handled as a theme change.
                applyTheme();
            }
            // A single full redraw covers replacement, insertion and theme changes alike.
            adapter.notifyDataSetChanged();
            refreshNullItem();
        }
    };

    /**
     * Drag directions are UP|DOWN and swipe directions are LEFT|RIGHT.
     */
    private ItemTouchHelper.SimpleCallback touchCallback = new ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            int fromPos = from.getAdapterPosition();
            int toPos = to.getAdapterPosition();
            // The list is swapped in place before notifying so it stays in displayed order. For
            // example, dragging row 0 onto row 1 swaps those two entries, and the order is saved
            // later in clearView.
            Collections.swap(programs, fromPos, toPos);
            adapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            int position = holder.getAdapterPosition();
            // The program leaves the list and is marked STATE_DELETE, then saved through
            // updateProgram with no callback.
            Program program = programs.remove(position);
            program.setState(Program.STATE_DELETE);
            new ProgramDao().updateProgram(program, null);
            // Notified after the removal, so the adapter and the list agree on positions.
            adapter.notifyItemRemoved(position);
            refreshNullItem();
        }

        @Override
        public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
            super.clearView(rv, holder);
            // On drop the list order becomes the stored order.
            new ProgramDao().updateOrder(programs, null);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initListeners.
        unregisterReceiver(receiver);
    }

    /**
     * Rows of item_main, each with a tag icon, name, level colour bar and edit button.
     */
    private class ProgramAdapter extends SwipeListAdapter<Program> {

        ProgramAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId(int position) {
            return R.layout.item_main;
        }

        @Override
        public View createContentView(ViewGroup parent, int viewType) {
            // Inflated into the parent so the row keeps its full width.
            return LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        }

        @Override
        protected void convert(SwipeViewHolder holder, int position, Program item) {
            // item.getTag() resolves the program's tag, and getLevelColor holds a resource id,
            // hence setBackgroundResource.
            getView(holder, R.id.iv_item_main_tag, ImageView.class).setImageResource(item.getTag().getImageRes());
            getView(holder, R.id.tv_item_main_name, TextView.class).setText(item.getName());
            getView(holder, R.id.v_item_main_level, View.class).setBackgroundResource(item.getLevelColor());
            View edit = getView(holder, R.id.tv_item_main_edit, View.class);
            // The holder is read at click time, so a moved row still opens its own program.
            View row = ((RecyclerView.ViewHolder) holder).itemView;
            row.setTag(holder);
            edit.setTag(holder);
            // One shared listener serves both the row and the edit button, telling them apart by
            // view id.
            row.setOnClickListener(rowClickListener);
            edit.setOnClickListener(rowClickListener);
        }
    }

    /**
     * Puts the clicked program in the cache under 003, then opens either the editor or the work
     * page.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.play(R.raw.button_click);
            // Relies on programs being in displayed order, which onMove, onSwiped and onReceive
            // keep up.
            putData("003", programs.get(((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition()));
            // The edit button opens the editor with a fade, while the rest of the row opens the
            // work page with a slide.
            if (v.getId() == R.id.tv_item_main_edit) {
                openPage(AddTodoWithTextActivity.class);
                overridePendingTransition(R.anim.slide_in_fade, R.anim.slide_out_fade);
            } else {
                openPage(WorkActivity.class);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        }
    };
}

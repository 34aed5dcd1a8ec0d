/*
 * Abstract base for screens that share a left navigation drawer with four entries and a title bar.
 * initLayout builds the view tree, binds the views, registers a theme-change receiver, sizes the
 * drawer header and inflates the subclass layout from getLayoutId into the content area.
 * Subclasses report their screen through getCurrentMenu, which decides which menu entry is
 * highlighted, whether a tap navigates or just closes the drawer, and whether drawer open and
 * close events are broadcast. Moving between screens goes through startPage, which flags the new
 * intent so the next screen starts with its drawer open and then slides it shut.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.GApplication;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.reciever.ChangeThemeReceiver;
import com.dalsavo.pomodorotechnique.reciever.IntentListener;
import com.dalsavo.pomodorotechnique.util.ScreenUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;

public abstract class DrawerActivity extends BaseActivity
        implements IntentListener {

    private ViewGroup overLayout;
    private DrawerLayout drawerLayout;
    private ViewGroup contentLayout;
    private ViewGroup menuLayout;
    private ViewGroup menuTopLayout;
    private ViewGroup titleLayout;
    private ViewGroup titleStatusBarLayout;
    private View titleMenuView;
    private ImageView titleMenuIcon;
    private ImageView titleOpIcon;
    private TextView titleText;
    private TextView versionText;
    private View menuTodoView;
    private View menuHistoryView;
    private View menuStatisticsView;
    private View menuSetView;

    private ImageView menuIcon;
    private ImageView menuTodoIcon;
    private ImageView menuHistoryIcon;
    private ImageView menuStatisticsIcon;
    private ImageView menuSetIcon;

    private TextView menuTodoText;
    private TextView menuHistoryText;
    private TextView menuStatisticsText;
    private TextView menuSetText;

    /**
     * Built with this activity as its IntentListener, whose onReceive reapplies the menu theme;
     * registered in initLayout and unregistered in onDestroy.
     */
    private ChangeThemeReceiver themeReceiver;

    /**
     * Bound to the looper of the thread that constructs the activity; its only use is delaying the
     * drawer-open sound.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshMenuTheme dereferences menuLayout and the menu views assigned in initLayout, so
        // those views must already be bound when this runs.
        refreshMenuTheme();
    }

    @Override
    protected void initLayout() {
        // The inflated drawer layout is wrapped in a new RelativeLayout stored in the inherited
        // rootLayout, and that wrapper is what becomes the content view.
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundResource(R.color.app_background);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View v = getLayoutInflater().inflate(R.layout.activity_drawer, null);
        v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(v);
        setContentView(rootLayout);

        // Only broadcasts with exactly this action string reach the receiver; onDestroy must
        // unregister it or the activity leaks the registration.
        themeReceiver = new ChangeThemeReceiver(this);
        IntentFilter filter = new IntentFilter("com.dalsavo.pomodorotechnique.reciever.ChangeThemeReceiver");
        registerReceiver(themeReceiver, filter);

        drawerLayout = (DrawerLayout)findView(R.id.drawer_drawer);
        overLayout = (ViewGroup)findView(R.id.ly_drawer_over);
        contentLayout = (ViewGroup)findView(R.id.ly_drawer_content);
        menuLayout = (ViewGroup)findView(R.id.ly_drawer_menu);
        menuTopLayout = (ViewGroup)findView(R.id.ly_menu_top);
        titleLayout = (ViewGroup)findView(R.id.ly_drawer_title);
        titleMenuView = findView(R.id.ly_drawer_title_menu);
        titleStatusBarLayout = (ViewGroup)findView(R.id.ly_drawer_title_statusbar);
        titleMenuIcon = (ImageView)findView(R.id.iv_drawer_title_menu);
        titleOpIcon = (ImageView)findView(R.id.iv_drawer_title_op);
        titleText = (TextView)findView(R.id.tv_drawer_title);
        versionText = (TextView)findView(R.id.tv_drawer_menu_version);

        menuTodoView = findView(R.id.ly_drawer_menu_todo);
        menuHistoryView = findView(R.id.ly_drawer_menu_history);
        menuStatisticsView = findView(R.id.ly_drawer_menu_statistics);
        menuSetView = findView(R.id.ly_drawer_menu_set);
        menuIcon = (ImageView)findView(R.id.iv_drawer_menu_ico);
        menuTodoIcon = (ImageView)findView(R.id.iv_drawer_menu_todo);
        menuHistoryIcon = (ImageView)findView(R.id.iv_drawer_menu_history);
        menuStatisticsIcon = (ImageView)findView(R.id.iv_drawer_menu_statistics);
        menuSetIcon = (ImageView)findView(R.id.iv_drawer_menu_set);
        menuTodoText = (TextView)findView(R.id.tv_drawer_menu_todo);
        menuHistoryText = (TextView)findView(R.id.tv_drawer_menu_history);
        menuStatisticsText = (TextView)findView(R.id.tv_drawer_menu_statistics);
        menuSetText = (TextView)findView(R.id.tv_drawer_menu_set);

        // titleOpIcon also gets menuClickListener, but its id matches no case there, so until
        // setTitleOpClickListener replaces it a tap only plays the click sound.
        drawerLayout.addDrawerListener(drawerListener);
        titleMenuView.setOnClickListener(menuClickListener);
        titleOpIcon.setOnClickListener(menuClickListener);
        menuTodoView.setOnClickListener(menuClickListener);
        menuHistoryView.setOnClickListener(menuClickListener);
        menuStatisticsView.setOnClickListener(menuClickListener);
        menuSetView.setOnClickListener(menuClickListener);
        // The header is square-ish to the short screen side minus the title height, at 16:9; e.g.
        // short side 1080 and title height 168 give 912 wide and 912*9/16 = 513 tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ScreenUtils.getShortSide(this) - getResources().getDimensionPixelSize(R.dimen.dp_title_height),
                (ScreenUtils.getShortSide(this) - getResources().getDimensionPixelSize(R.dimen.dp_title_height)) * 9 / 16);
        menuTopLayout.setLayoutParams(lp);
        // A transparent shadow color means the content behind the open drawer is not dimmed by a
        // visible shadow.
        drawerLayout.setDrawerShadow(R.color.transparent, Gravity.START);

        // The subclass layout is attached under contentLayout, so its views live inside the
        // drawer's main area.
        getLayoutInflater().inflate(getLayoutId(), contentLayout);

        //跳转关闭时需要侧滑菜单动画
        if(getIntent().getIntExtra("004", 0) == 1){
            // The drawer is opened as soon as the layout is built; once the first layout pass
            // completes it is closed 20 ms later, so the new screen shows the drawer sliding shut.
            drawerLayout.openDrawer(Gravity.START);
            drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the close run once, not on every later
                    // layout pass.
                    drawerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    drawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drawerLayout.closeDrawers();
                        }
                    }, 20);
                    drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {
                        }

                        @Override
                        public void onDrawerOpened(View drawerView) {
                        }

                        @Override
                        public void onDrawerClosed(View drawerView) {
                        }

                        @Override
                        public void onDrawerStateChanged(int newState) {
                        }
                    });
                }
            });
        }

        // Only the first character of each of the first three dot-separated parts is shown; e.g.
        // versionName "1.10.3" is displayed as "1.1.3" after the app_team_version string.
        try {
            //显示侧边栏版本号
            String versionName = GApplication.instance.getPackageManager().getPackageInfo
                    (GApplication.instance.getPackageName(), 0).versionName;
            String[] versions = versionName.split("\\.");
            versionText.setText(getString(R.string.app_team_version) + " "
                    + versions[0].charAt(0) + "."
                    + versions[1].charAt(0) + "."
                    + versions[2].charAt(0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Preloads the two sounds that menuClickListener plays, so they are ready before the first
        // tap.
        SoundPlayer.loadSounds(this, new int[]{R.raw.anim_show,
                R.raw.button_click});
    }

    protected ViewGroup getOverLayout(){
        return overLayout;
    }

    @Override
    public void setStatusBarColor(int color){
        // The color goes to the strip view inside the title bar, so subclasses colour it like any
        // other view.
        titleStatusBarLayout.setBackgroundColor(color);
    }

    protected void setTitle(String title){
        titleText.setText(title);
    }

    protected void setTitleBarColor(int color){
        titleLayout.setBackgroundColor(color);
    }

    protected void setTitleTint(int color){
        titleText.setTextColor(color);
        // Text and both title icons get the same color so the title bar stays in one tint.
        titleMenuIcon.setImageTintList(ColorStateList.valueOf(color));
        titleOpIcon.setImageTintList(ColorStateList.valueOf(color));
    }

    protected void setTitleOpIcon(int icon){
        // -1 hides the icon; any other value is used as a drawable resource id and makes the icon
        // visible again.
        if(icon == -1) titleOpIcon.setVisibility(View.GONE);
        else {
            titleOpIcon.setVisibility(View.VISIBLE);
            titleOpIcon.setImageResource(icon);
        }
    }

    protected void setTitleOpClickListener(View.OnClickListener click){
        // Replaces menuClickListener on this icon, so afterwards the click sound from that
        // listener no longer plays for it.
        titleOpIcon.setOnClickListener(click);
    }

    // 1: todo, 2: history, 3: statistics, 4: setup
    protected abstract int getCurrentMenu();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When drawerLayout.isDrawerOpen(Gravity.START) is true, the key is consumed. Otherwise the activity
        // finishes and the event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(drawerLayout.isDrawerOpen(Gravity.START)){
                drawerLayout.closeDrawers();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void refreshMenuTheme(){
        // The menu background is always reapplied, but only the entry matching getCurrentMenu gets
        // the selected background, text color and icon tint; other entries keep what they have,
        // and a value outside 1 to 4 highlights nothing.
        menuLayout.setBackgroundResource(ThemeUtils.getMenuBackgroundRes());
        switch (getCurrentMenu()){
            case 1:
                menuTodoView.setBackgroundResource(ThemeUtils.getMenuSelectedBackgroundRes());
                menuTodoText.setTextColor(getResources().getColor(ThemeUtils.getMenuSelectedColorRes()));
                menuTodoIcon.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ThemeUtils.getMenuSelectedColorRes())));
                break;
            case 2:
                menuHistoryView.setBackgroundResource(ThemeUtils.getMenuSelectedBackgroundRes());
                menuHistoryText.setTextColor(getResources().getColor(ThemeUtils.getMenuSelectedColorRes()));
                menuHistoryIcon.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ThemeUtils.getMenuSelectedColorRes())));
                break;
            case 3:
                menuStatisticsView.setBackgroundResource(ThemeUtils.getMenuSelectedBackgroundRes());
                menuStatisticsText.setTextColor(getResources().getColor(ThemeUtils.getMenuSelectedColorRes()));
                menuStatisticsIcon.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ThemeUtils.getMenuSelectedColorRes())));
                break;
            case 4:
                menuSetView.setBackgroundResource(ThemeUtils.getMenuSelectedBackgroundRes());
                menuSetText.setTextColor(getResources().getColor(ThemeUtils.getMenuSelectedColorRes()));
                menuSetIcon.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ThemeUtils.getMenuSelectedColorRes())));
                break;
        }
    }


    @Override
    public void onReceive(Intent intent) {
        // Runs when the theme-change broadcast arrives, repainting the drawer with the current
        // theme resources.
        refreshMenuTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initLayout.
        unregisterReceiver(themeReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an existing instance leaves that screen with its drawer closed.
        drawerLayout.closeDrawers();
    }

    protected DrawerLayout getDrawerLayout(){
        return drawerLayout;
    }

    /**
     * The extra "004" = 1 is what makes initLayout on the started screen open and then close its
     * drawer.
     */
    private void startPage(Class<?> cls){
        Intent it = new Intent(this, cls);
        it.putExtra("004", 1);
        startActivity(it);
        // Every screen except menu 1 finishes itself here, so only the menu 1 screen stays
        // underneath the started one.
        if(getCurrentMenu() != 1) {
            finish();
        }
        // Zero transition animations mean the drawer closing on the new screen is the only visible
        // motion of the switch.
        overridePendingTransition(0, 0);
    }

    /**
     * Every tap plays the click sound first; tapping the entry of the screen already shown only
     * closes the drawer instead of starting a page.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.play(R.raw.button_click);
            switch (v.getId()){
                case R.id.ly_drawer_title_menu:
                    drawerLayout.openDrawer(Gravity.START);
                    // The drawer sound is delayed 100 ms so it does not overlap the click sound
                    // played just above.
                    handler.postDelayed(new SoundPlayer.PlayTask(R.raw.anim_show), 100);
                    break;
                case R.id.ly_drawer_menu_todo:
                    if(getCurrentMenu() != 1)
                        startPage(MainActivity.class);
                    else drawerLayout.closeDrawers();
                    break;
                case R.id.ly_drawer_menu_history:
                    if(getCurrentMenu() != 2)
                        startPage(HistoryActivity.class);
                    else drawerLayout.closeDrawers();
                    break;
                case R.id.ly_drawer_menu_statistics:
                    if(getCurrentMenu() != 3)
                        startPage(StatisticsActivity.class);
                    else drawerLayout.closeDrawers();
                    break;
                case R.id.ly_drawer_menu_set:
                    if(getCurrentMenu() != 4)
                        startPage(SetUpActivity.class);
                    else drawerLayout.closeDrawers();
                    break;
            }
        }
    };

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // Screens other than menu 1 broadcast the drawer state on this action, with extra
            // "018" = 1 when opened and 0 when closed in onDrawerClosed.
            if (getCurrentMenu() != 1){
                Intent it = new Intent("com.dalsavo.pomodorotechnique.reciever.HomeDrawerCTReceiver");
                it.putExtra("018", 1);
                sendBroadcast(it);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (getCurrentMenu() != 1) {
                Intent it = new Intent("com.dalsavo.pomodorotechnique.reciever.HomeDrawerCTReceiver");
                it.putExtra("018", 0);
                sendBroadcast(it);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };
}

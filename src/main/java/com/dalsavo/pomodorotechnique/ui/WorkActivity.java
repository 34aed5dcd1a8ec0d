/*
 * Runs one timed focus session for the Program read from shared data: it binds the program to
 * TimeView, registers four broadcast receivers that all report back through onReceive, and keeps
 * the on-screen controls, the lock-screen page and a background notification in step. A Handler
 * sequences the fades: message 1 shows the timer, 3 dims with the shadow, 2 fades the controls, 4
 * reveals them when a countdown ends, 5 refreshes them. onTimeStop moves pomodoro programs between
 * work and rest and saves usage through ProgramDao. Leaving through back or finish goes through
 * saveHistory. Receivers registered in setupContent are unregistered in onDestroy.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.db.dao.HistoryDao;
import com.dalsavo.pomodorotechnique.db.dao.ProgramDao;
import com.dalsavo.pomodorotechnique.entity.History;
import com.dalsavo.pomodorotechnique.entity.Noise;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.reciever.IntentListener;
import com.dalsavo.pomodorotechnique.reciever.LocaleChangeReceiver;
import com.dalsavo.pomodorotechnique.reciever.LockScreenThemeReceiver;
import com.dalsavo.pomodorotechnique.reciever.NotificationWorkReceiver;
import com.dalsavo.pomodorotechnique.reciever.WorkButtonClickReceiver;
import com.dalsavo.pomodorotechnique.sound.NoisePlayer;
import com.dalsavo.pomodorotechnique.util.DateUtils;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;
import com.dalsavo.pomodorotechnique.util.ScreenUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;
import com.dalsavo.pomodorotechnique.widget.timeview.TimeView;

public class WorkActivity extends BaseActivity implements ValueAnimator.AnimatorUpdateListener, IntentListener, TimeView.OnLastMinuteListener, TimeView.OnStopListener {
    private ImageView shadowImage;
    private TimeView timeView;
    private ImageView bgImage;

    /**
     * Shared Program instance, changed in place by timer end, finish, continue and saveHistory,
     * and saved through ProgramDao at each of those points.
     */
    private Program program;
    /**
     * Set in setupContent to 2000 ms after setup. It is the history start, the notification "when"
     * and the reference for the 1 s guard in saveHistory.
     */
    private long startTime;
    /**
     * True between onPause and onResume; updateNotification posts a notification only while this
     * is true and otherwise cancels all.
     */
    private boolean inBackground = false;
    /**
     * Notification body text, first computed from the program state in setupContent and later
     * replaced by string extras from NotificationWorkReceiver broadcasts.
     */
    private String timeText = "";
    /**
     * Time of the last notification-button broadcast. It is updated even when a broadcast is
     * ignored, so steady taps under 2 s apart keep being dropped.
     */
    private long lastClickTime = 0;
    private ImageView lineImage;

    /**
     * Fades the timer and option views from 1 to 0 over 250 ms through onAnimationUpdate. It is
     * paused before any manual alpha change so a running fade cannot overwrite it.
     */
    private ValueAnimator alphaAnimator;

    private View optionsView;
    private TextView finishButton;
    private TextView continueButton;

    /**
     * Built once in buildNotificationActions. The finish and jump-over actions share one
     * PendingIntent and differ only in their label.
     */
    private Notification.Action finishAction;
    private Notification.Action continueAction;
    private Notification.Action jumpOverAction;
    private NotificationManager notificationManager;

    /**
     * A new lock is created on every onResume and released in onPause, so the screen is held
     * bright only while the page is in front.
     */
    private PowerManager.WakeLock wakeLock;

    private KeyguardManager keyguardManager;
    private LockScreenThemeReceiver lockScreenReceiver;
    private NotificationWorkReceiver notificationReceiver;
    private WorkButtonClickReceiver buttonClickReceiver;
    private LocaleChangeReceiver localeReceiver;
    private Bitmap icon;
    private final int defaultState = -1;
    private NoisePlayer noisePlayer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_work;
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    public void initData() {
        // Every later step dereferences program without a check, so a Program must be stored under
        // this key before the page opens.
        program = (Program) getData("003");
    }

    @Override
    public void initViews() {

        shadowImage = (ImageView) findView(R.id.iv_shadow);
        timeView = (TimeView) findView(R.id.timeview_work);
        bgImage = (ImageView) findView(R.id.iv_bg);
        optionsView = findView(R.id.ly_work_opt);
        finishButton = (TextView) findView(R.id.tv_work_finish);
        continueButton = (TextView) findView(R.id.tv_work_continue);
        lineImage = (ImageView) findView(R.id.line_work);
    }

    @Override
    public void initListeners() {
        // Only these two types get a stop listener. For other types this class never receives
        // onTimeStop, and their time is saved only by saveHistory.
        if (program.getType() == Program.TYPE_POMODORO || program.getType() == Program.TYPE_BYO) {
            timeView.setOnStopListener(this);//圆圈走完监听
        }

        timeView.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);
    }

    @Override
    public void setupContent() {

        // The icon and name views start one screen short side off to the left and carry the
        // shared-element transition names set below.
        findView(R.id.tmp).setX(-ScreenUtils.getShortSide(this));
        findView(R.id.tmp2).setX(-ScreenUtils.getShortSide(this));
        findView(R.id.tmp2).setY(200);

        ((ImageView) findView(R.id.tmp)).setImageTintList(ColorStateList.valueOf(Color.WHITE));
        ((ImageView) findView(R.id.tmp)).setImageResource(program.getTag().getImageRes());
        ((TextView) findView(R.id.tmp2)).setText(program.getName());
        bgImage.setBackgroundColor(getResources().getColor(program.getLevelColor()));

        ViewCompat.setTransitionName(findView(R.id.tmp), "iv");
        ViewCompat.setTransitionName(findView(R.id.tmp2), "tv");
        ViewCompat.setTransitionName(bgImage, "bg");


        // The layout listener removes itself first so it runs once, then moves the views to fixed
        // offsets once real sizes are known.
        findView(R.id.tmp).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                findView(R.id.tmp).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                findView(R.id.tmp).setX(-500);
                findView(R.id.tmp2).setX(-800);
                findView(R.id.tmp2).setY(200);
            }

        });

        getWindow().setStatusBarColor(getResources().getColor(R.color.shadow));

        keyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);

        //注册锁屏广播
        lockScreenReceiver = new LockScreenThemeReceiver(WorkActivity.this);
        IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);//只有动态注册才可以接收屏幕关闭的广播
        // Each receiver is given this activity as its listener, and every intent they accept
        // arrives in onReceive.
        registerReceiver(lockScreenReceiver, offFilter);

        //注册通知广播
        notificationReceiver = new NotificationWorkReceiver(WorkActivity.this);
        IntentFilter workNotificationFilter = new IntentFilter(NotificationWorkReceiver.class.getName());
        // Custom actions use receiver class names as action strings; onReceive matches the same
        // names and buildNotificationActions sends to one of them.
        registerReceiver(notificationReceiver, workNotificationFilter);

        //注册通知按钮点击广播
        buttonClickReceiver = new WorkButtonClickReceiver(WorkActivity.this);
        IntentFilter workButtonClickFilter = new IntentFilter(WorkButtonClickReceiver.class.getName());
        registerReceiver(buttonClickReceiver, workButtonClickFilter);

        //注册语言切换广播
        localeReceiver=new LocaleChangeReceiver(this);
        IntentFilter localeFilter=new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeReceiver,localeFilter);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        timeView.bind(program, false);
        // Because startTime lies 2 s ahead, saveHistory needs the page open about 3 s. For
        // example, closing 2.5 s after setup gives now − startTime = 500 ms < 1000, so nothing is
        // saved.
        startTime = System.currentTimeMillis() + 2000;

        // Preloads the selected ring that onTimeStop plays when a countdown ends.
        SoundPlayer.loadSounds(context, new int[]{AppData.getRings().get(AppData.getRingIndex()).getRaw()});

        // Counted and saved on every entry, whether or not saveHistory later records the session.
        program.setTodoNum(program.getTodoNum()+1);//进入专注，预计专注次数+1
        new ProgramDao().updateProgram(program, null);

        BitmapDrawable drawable = (BitmapDrawable) getDrawable(R.mipmap.ic_launcher);
        icon = drawable.getBitmap();

        timeView.setAlpha(0);
        // The timer starts invisible. Message 1 fades it in after 500 ms, plays the show sound and
        // starts noise playback.
        handler.sendEmptyMessageDelayed(1, 500);

        alphaAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(250);
        alphaAnimator.addUpdateListener(this);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());


        // The actions must exist before onPause can first call updateNotification.
        buildNotificationActions();

        // Besides setting the buttons, this also tells the lock-screen page to refresh.
        updateControls();

        SoundPlayer.loadSounds(this, new int[]{R.raw.anim_show, R.raw.button_click});


        // The key "021" defaults to false. When it is set, the last-minute callback is registered
        // and its sound preloaded.
        if (PrefsUtils.getBooleanOrDefault(this, "021", false)) {
            timeView.setOnLastMinuteListener(this);//最后一分钟回调
            SoundPlayer.loadSounds(this, new int[]{R.raw.lastminute});
        }


        if (program.getType() == Program.TYPE_POMODORO) {
            if (program.getNowType() == Program.NOWTYPE_REST) {
                // Remaining seconds of the current phase. For example, a work duration of 1500
                // with nowTime 300 gives 1200, formatted as "20:00".
                timeText = (DateUtils.formatSeconds((int) (AppData.getBreakDuration() - program.getNowTime()), "mm:ss"));
            } else {
                timeText = (DateUtils.formatSeconds((int) (AppData.getWorkDuration() - program.getNowTime()), "mm:ss"));
            }


        } else if (program.getType() == Program.TYPE_BYO) {
            // The hours prefix comes from integer division of the remaining seconds. For example,
            // 3725 remaining gives 3725 / 3600 = 1, so the prefix is "01:".
            timeText = String.format("%02d", (int) (program.getDownTime() - program.getNowTime()) / 3600) + ":" +
                    DateUtils.formatSeconds((int) (program.getDownTime() - program.getNowTime()), "mm:ss");

        } else {
            // Other types count up, so the text comes from elapsed nowTime, with hours truncated
            // from nowTime / 3600.
            timeText = String.format("%02d", (int) (program.getNowTime() / 3600f)) + ":" +
                    DateUtils.formatSeconds((int) program.getNowTime(), "mm:ss");
        }

        noisePlayer=new NoisePlayer(this);
        // Key "027" defaults to true. Each noise resource gets its stored percentage as a volume,
        // so 60 becomes 0.6. Playback begins in handler message 1.
        if (PrefsUtils.getBooleanOrDefault(this, "027", true)) {
            for (int rid : AppData.getNoise().getRids()){
                noisePlayer.setVolume(Noise.getRing(rid).getRaw(),AppData.getNoise().getValues().get(rid)/100f);
            }
        }


    }

    @Override
    public void onViewReady() {

    }

    /**
     * Finish intents carry extra "014" = 3 and continue intents carry 4. The request codes differ
     * (0 and 1) because broadcast intents that differ only in extras would otherwise resolve to
     * one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite the first one's extras.
     */
    private void buildNotificationActions() {
        Intent finishIntent = new Intent(WorkButtonClickReceiver.class.getName());
        finishIntent.putExtra("014", 3);
        PendingIntent finishPendingIntent = PendingIntent.getBroadcast(this, 0, finishIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        finishAction = new Notification.Action.Builder(R.mipmap.ic_dot_sel, getString(R.string.finish_upcase), finishPendingIntent).build();
        jumpOverAction = new Notification.Action.Builder(R.mipmap.ic_dot_sel, getString(R.string.jumpover_upcase), finishPendingIntent).build();

        Intent continueIntent = new Intent(WorkButtonClickReceiver.class.getName());
        continueIntent.putExtra("014", 4);
        PendingIntent continuePendingIntent = PendingIntent.getBroadcast(this, 1, continueIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        continueAction = new Notification.Action.Builder(R.mipmap.ic_dot_sel, getString(R.string.continue_upcase), continuePendingIntent).build();

    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen lit while the page is in front, and
        // ON_AFTER_RELEASE prolongs it briefly after release.
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                getLocalClassName()
        );
        wakeLock.acquire();
        inBackground = false;
        // The page is visible again, so any background notification is removed.
        notificationManager.cancelAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
        // The flag must be set before updateNotification, which posts only while it is true.
        inBackground = true;
        updateNotification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This resets nowType and nowTime in memory only; nothing is saved here.
        timeView.unregister();

        program.setNowType(Program.NOWTYPE_DOING);
        program.setNowTime(0f);


        // Matches the four registrations in setupContent, so onDestroy relies on setupContent
        // having run.
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(buttonClickReceiver);
        unregisterReceiver(localeReceiver);

        inBackground = false;
        notificationManager.cancelAll();

        // Broadcasts the action named after the lock-screen finish receiver.
        broadcast("com.dalsavo.pomodorotechnique.reciever.LockScreenFinishReceiver");

        noisePlayer.clear();
    }


    @Override
    public void onReceive(Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {/*处理锁屏广播 弹出锁屏界面*/
            log("test", "收到锁屏广播");
            // The lock-screen page opens only if key "015" is set. It gets the same Program
            // through the shared-data key used by initData.
            if (PrefsUtils.getBoolean2(context, "015")) {//开启锁屏状态
                putData("003",program);
                openPage(WorkLockScreenActivity.class);
                overridePendingTransition(0, 0);
            }
        } else if (NotificationWorkReceiver.class.getName().equals(intent.getAction())) {/*处理通知的广播*/
            if (intent.hasExtra("013")) {
                timeText = intent.getStringExtra("013");
            }
            updateNotification();
        } else if (WorkButtonClickReceiver.class.getName().equals(intent.getAction())) {/*处理通知中按钮点击的广播*/
            // Drops a button broadcast within 2000 ms of the previous one. For example, broadcasts
            // at 0, 1500 and 3000 ms run only the first, because the third is 1500 ms after the
            // second. A missing "014" extra defaults to 3, meaning finish.
            if (System.currentTimeMillis() - lastClickTime > 2000) {
                if (intent.getIntExtra("014", 3) == 3) {
                    finishWork();
                } else {
                    continueWork();
                }
            }
            lastClickTime = System.currentTimeMillis();
        }  else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            // After a locale change the cached TimeView text is cleared so it is rebuilt in the
            // new language.
            TimeView.clearTextCache();
        }
    }

    @Override
    public void onTimeStop() {
        // Message 4 reveals the controls if they are hidden, before the state changes below.
        handler.sendEmptyMessage(4);
        //唤醒屏幕
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeupLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "bright");
        // A lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; releasing it at once is enough to
        // wake it.
        wakeupLock.acquire();
        wakeupLock.release();

        if (program.getType() == Program.TYPE_POMODORO) {
            // At the end of work, elapsed nowTime is added to work usage, one unit is counted and
            // the program is saved. If the break duration is 0 the type stays DOING, so the next
            // round is work again and noise keeps playing.
            if (program.getNowType() == Program.NOWTYPE_DOING) {
                program.setUseTimeWork((long) (program.getUseTimeWork() + program.getNowTime()));
                program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());

                program.setCompleteUnitNum(program.getCompleteUnitNum() + 1);
                new ProgramDao().updateProgram(program, null);


                program.setNowTime(0f);
                if (AppData.getBreakDuration() > 0) {
                    program.setNowType(Program.NOWTYPE_REST);

                    noisePlayer.stopAll();
                }

                timeView.setPause(false);

                // The star count runs 0 to 3 and wraps, so 2 becomes 3 and 3 becomes 0.
                if (program.getNowStar()==3){
                    program.setNowStar(0);
                }else{
                    program.setNowStar(program.getNowStar()+1);
                }
            } else {
                // At the end of a rest, rest usage is saved before the reset, then work resumes
                // with noise playing again.
                program.setUseTimeRest((long) (program.getUseTimeRest() + program.getNowTime()));
                program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
                new ProgramDao().updateProgram(program, null);
                program.setNowTime(0f);
                program.setNowType(Program.NOWTYPE_DOING);

                timeView.setPause(false);

                noisePlayer.playAll();
            }
        } else if (program.getType() == Program.TYPE_BYO) {
            // BYO adds elapsed time to work usage and stops noise. nowTime is not reset here;
            // continueWork resets it.
            program.setUseTimeWork((long) (program.getUseTimeWork() + program.getNowTime()));
            program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
            new ProgramDao().updateProgram(program, null);

            noisePlayer.stopAll();
        }

        // The ring plays for every stop. Message 5 then refreshes the buttons to match the new
        // phase.
        SoundPlayer.play(AppData.getRings().get(AppData.getRingIndex()).getRaw());
        handler.sendEmptyMessage(5);
    }


    /**
     * Behaviour depends on the shadow: near 0 it is hidden and the controls are reachable, near 1
     * it covers them. Clicks while its 300 ms fade is running match neither threshold and do
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (shadowImage.getAlpha() <= 0.00000001d) {
                if (view.getId() == R.id.timeview_work) {
                    //避免动画播放过程中点击图标引起alpha设置混乱
                    handler.removeMessages(2);

                    alphaAnimator.pause();
                    // The toggle runs only when the timer alpha is fully 0 or fully 1. A mid-fade
                    // value skips it but still restarts the 5 s dim timer below.
                    if (timeView.getmAlpha() >= 0.9999999) {//getAlpha()大于某个值，比如0.99999或者1，这时再点击一下图标就设置为0
                        timeView.setmAlpha(0);
                        optionsView.setAlpha(0);
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    } else if (timeView.getmAlpha() <= 0.0000001) {//getAlpha()小于等于某个值，比如0或者0.0000001，这时再点击一下图标就设置为1
                        timeView.setmAlpha(1);
                        optionsView.setAlpha(1);
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }

                    updateControls();

                    // Restarts the 5 s idle countdown after which message 3 dims the screen again.
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 5000);

                }
                else if (view.getId() == R.id.tv_work_finish) {
                    SoundPlayer.play(R.raw.button_click);
                    finishWork();
                } else if (view.getId() == R.id.tv_work_continue) {
                    SoundPlayer.play(R.raw.button_click);
                    continueWork();
                }


            } else if (shadowImage.getAlpha() >= 0.999999999) {
                //避免动画播放过程中点击图标引起alpha设置混乱
                handler.removeMessages(2);
                //暂停动画
                alphaAnimator.pause();
                // The shadow is covering the controls, so they are shown at full alpha. Their fade
                // (message 2) and the re-dim (message 3) are both scheduled 5 s out, and the
                // shadow fades away.
                timeView.setmAlpha(1);
                optionsView.setAlpha(1);

                updateControls();

                handler.sendEmptyMessageDelayed(2, 5000);
                if (shadowImage.getAlpha() >= 0.999999f) {
                    ObjectAnimator.ofFloat(shadowImage, "alpha", 1, 0).setDuration(300).start();
                }

                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 5000);

                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The message codes are 1 show timer, 2 fade controls, 3 dim, 4 reveal on stop, 5
            // refresh controls.
            if (msg.what == 1) {
                ObjectAnimator.ofFloat(timeView, "alpha", 0, 1).setDuration(300).start();

                // 5300 ms is the 300 ms fade-in plus 5000 ms without interaction.
                handler.sendEmptyMessageDelayed(3, 5300);
                SoundPlayer.play(R.raw.anim_show);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);//沉浸模式

                noisePlayer.playAll();

            } else if (msg.what == 2) {
                alphaAnimator.start();

            } else if (msg.what == 3) {//5s内没有交互，就隐藏控制区域
                ObjectAnimator.ofFloat(shadowImage, "alpha", 0, 1).setDuration(300).start();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            } else if (msg.what == 4) {
                // Acts only when the controls are fully hidden, repeating the reveal sequence used
                // for a click on the covering shadow.
                if (timeView.getmAlpha() <= 0.000001) {
                    //避免动画播放过程中点击图标引起alpha设置混乱
                    handler.removeMessages(2);
                    //暂停动画
                    alphaAnimator.pause();
                    timeView.setmAlpha(1);
                    optionsView.setAlpha(1);

                    updateControls();

                    handler.sendEmptyMessageDelayed(2, 5000);
                    if (shadowImage.getAlpha() >= 0.999999f) {
                        ObjectAnimator.ofFloat(shadowImage, "alpha", 1, 0).setDuration(300).start();
                    }

                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 5000);

                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                }

            } else if (msg.what == 5) {
                updateControls();

            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back saves the session before finishing with the shared-element transition and
            // consumes the key.
            saveHistory();
            android.support.v4.app.ActivityCompat.finishAfterTransition(this);//返回功能
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }


    /**
     * 记载了各种类型结束时的各种操作
     */
    private void saveHistory() {
        // Sessions shorter than 1 s after startTime (about 3 s after setup) are neither credited
        // nor written to history.
        if (System.currentTimeMillis() - startTime >= 1000) {
            timeView.setIsfinish(true);

            // Pomodoro sessions are credited the full configured duration of the current phase,
            // not the elapsed nowTime.
            if (program.getType() == Program.TYPE_POMODORO) {
                if (program.getNowType() == Program.NOWTYPE_DOING) {
                    program.setUseTimeWork(program.getUseTimeWork() + AppData.getWorkDuration());
                    program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
                    new ProgramDao().updateProgram(program, null);
                } else if (program.getNowType() == Program.NOWTYPE_REST) {
                    program.setUseTimeRest(program.getUseTimeRest() + AppData.getBreakDuration());
                    program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
                    new ProgramDao().updateProgram(program, null);

                } else {
                    program.setUseTimeRest(program.getUseTimeRest() + AppData.getWorkDuration());
                    program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
                    new ProgramDao().updateProgram(program, null);
                }
            } else if (program.getType() == Program.TYPE_ADD) {
                // TYPE_ADD replaces work usage with nowTime instead of adding to it; the other
                // types below add elapsed time.
                program.setUseTimeWork((long) (program.getNowTime()));
                program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
                new ProgramDao().updateProgram(program, null);
            } else {
                program.setUseTimeWork((long) (program.getUseTimeWork() + program.getNowTime()));
                program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
                new ProgramDao().updateProgram(program, null);
            }

            // History keeps startTime, the exit time, the program, its tag and level, and a day
            // string taken from startTime.
            History history = new History();
            history.setStart_time(startTime);
            history.setEnd_time(System.currentTimeMillis());
            history.setP_id(program.getId());
            history.setP_name(program.getName());
            history.setT_id(program.getTagId());
            history.setP_level(program.getLevel());
            history.setDate(DateUtils.formatMillis(startTime, "yyyy-MM-dd"));
            new HistoryDao().insertHistory(history, null);

        }

    }

    /**
     * 休息中则跳过休息，否则结束专注并返回
     */
    private void finishWork() {
        // During a pomodoro rest, finish acts as skip: elapsed rest is credited and work starts
        // again without leaving. In every other case the session is saved and the page closes.
        if (program.getType() == Program.TYPE_POMODORO && (program.getNowType() == Program.NOWTYPE_REST || program.getNowType() == Program.NOWTYPE_LONGREST)) {
            program.setUseTimeRest((long) (program.getUseTimeRest() + program.getNowTime()));
            program.setUseTime(program.getUseTimeWork()+program.getUseTimeRest());
            new ProgramDao().updateProgram(program,null);
            program.setNowTime(0f);
            program.setNowType(Program.NOWTYPE_DOING);

            updateControls();
        } else {
            saveHistory();

            android.support.v4.app.ActivityCompat.finishAfterTransition(this);//返回功能
        }
    }

    private void continueWork() {

        // Restarts the timer from zero and resumes noise. The continue button and action are
        // offered only for a paused BYO program.
        program.setNowTime(0f);
        timeView.setPause(false);
        noisePlayer.playAll();
        updateControls();
    }

    //控制透明度控制区域
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Gets the current value of alphaAnimator, from 1 down to 0, and applies it to both the
        // timer and the options row.
        float value = (float) animation.getAnimatedValue();
        timeView.setmAlpha(value);
        optionsView.setAlpha(value);
    }


    private void updateControls() {
        // The divider and continue button are visible only for a paused BYO program.
        if (program.getType() == Program.TYPE_BYO) {
            if (timeView.isPause()) {
                lineImage.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
            } else {
                lineImage.setVisibility(View.GONE);
                continueButton.setVisibility(View.GONE);
            }
        } else {
            lineImage.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
        }


        // During a type 0 break the finish button reads "jump over". The notification uses the
        // same rule in updateNotification.
        if (program.getType() == Program.TYPE_POMODORO && program.getNowType() != Program.NOWTYPE_DOING) {
            finishButton.setText(R.string.jumpover_upcase);
        } else {
            finishButton.setText(R.string.finish_upcase);
        }


        // Sent on every call so the lock-screen page can refresh.
        broadcast("com.dalsavo.pomodorotechnique.reciever.LockScreenRefreshReceiver");
    }


    private void updateNotification() {
        // While in front the page shows its own controls, so any notification is cancelled instead
        // of posted.
        if (!inBackground) {
            notificationManager.cancelAll();
            return;
        }
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_notifi);
        Intent intent = new Intent(this, WorkActivity.class);
        // Tapping the notification opens this activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setColor(getResources().getColor(R.color.t0level0));

        builder.setOngoing(true);
        // The chronometer counts from startTime.
        builder.setUsesChronometer(true);
        builder.setCategory(Notification.CATEGORY_MESSAGE);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setWhen(startTime);

        builder.setContentTitle(program.getName());
        builder.setContentText(timeText);

        //首先判断为锁屏状态
        if (keyguardManager.inKeyguardRestrictedInputMode()) {

        } else {
            // Action choice follows updateControls: a paused BYO program gets finish and continue,
            // a pomodoro rest gets jump over, everything else gets finish.
            if (program.getType() == Program.TYPE_BYO && timeView.isPause()) {
                builder.addAction(finishAction);
                builder.addAction(continueAction);

            } else {
                if (program.getType() == Program.TYPE_POMODORO && program.getNowType() != Program.NOWTYPE_DOING) {
                    builder.addAction(jumpOverAction);
                } else {
                    builder.addAction(finishAction);
                }
            }
        }

        // A fixed id means each call replaces the previous notification, and cancelAll removes it.
        notificationManager.notify(-1, builder.build());
    }

    @Override
    public void onLastMinute() {
        // Called only if the "021" setting registered this listener in setupContent; plays the
        // sound preloaded there.
        SoundPlayer.play(R.raw.lastminute);
    }
}

/*
 * Shows the running timer above the keyguard and lets the user finish, continue or swipe it away.
 * setupContent registers three broadcast receivers, each built with this activity as its
 * IntentListener, and binds the TimeView to the Program loaded in initData. setupContent reads
 * program and timeView, so initData and initViews must have run before it. A finish broadcast
 * closes the screen, while a refresh broadcast or a timer stop re-runs refreshState to match the
 * buttons to the program state. Button taps are sent back out as broadcasts rather than acted on
 * here.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.util.ScreenUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;
import com.dalsavo.pomodorotechnique.reciever.LockScreenFinishReceiver;
import com.dalsavo.pomodorotechnique.reciever.LockScreenRefreshReceiver;
import com.dalsavo.pomodorotechnique.reciever.UnLockScreenThemeReceiver;
import com.dalsavo.pomodorotechnique.reciever.IntentListener;
import com.dalsavo.pomodorotechnique.widget.timeview.TimeView;

public class WorkLockScreenActivity extends BaseActivity
        implements View.OnClickListener,View.OnTouchListener,IntentListener,TimeView.OnStopListener {


    /**
     * Kept as fields so onDestroy can unregister the same instances that setupContent registered.
     */
    private UnLockScreenThemeReceiver themeReceiver;
    private LockScreenFinishReceiver finishReceiver;
    private LockScreenRefreshReceiver refreshReceiver;

    private TimeView timeView;
    private ImageView lineImage;
    private TextView finishButton;
    private TextView continueButton;

    /**
     * Loaded once in initData and read without null checks by initListeners, setupContent and
     * refreshState.
     */
    private Program program;
    /**
     * X position of the last ACTION_DOWN on the timer, compared against the ACTION_UP position to
     * detect a swipe.
     */
    private float touchStartX;


    @Override
    public int getLayoutId() {
        return R.layout.activity_worklockscreen;
    }

    @Override
    public void initData() {
        // The data stored under this key must be a Program, otherwise the cast throws, and it must
        // be present, because later methods dereference program directly.
        program= (Program) getData("003");
    }

    @Override
    public void initViews() {
        timeView=(TimeView) findView(R.id.timeview);

        lineImage=(ImageView) findView(R.id.line_work);
        finishButton=(TextView) findView(R.id.tv_work_finish);
        continueButton=(TextView) findView(R.id.tv_work_continue);

    }

    @Override
    public void initListeners() {
        // Only pomodoro and BYO programs get stop callbacks, so for other types refreshState runs
        // only at setup and on a refresh broadcast.
        if(program.getType()==Program.TYPE_POMODORO||program.getType()==Program.TYPE_BYO)timeView.setOnStopListener(this);
        finishButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        timeView.setOnTouchListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window appear over the lock screen and ask the system to dismiss a
        // non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void setupContent() {
        themeReceiver=new UnLockScreenThemeReceiver(this);
        IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(themeReceiver, userPresentFilter);

        finishReceiver=new LockScreenFinishReceiver(this);
        // The action string here must match the one tested in onReceive, or finish broadcasts are
        // received but ignored.
        IntentFilter finishFilter = new IntentFilter("com.dalsavo.pomodorotechnique.reciever.LockScreenFinishReceiver");
        registerReceiver(finishReceiver, finishFilter);

        refreshReceiver=new LockScreenRefreshReceiver(this);
        IntentFilter refreshFilter = new IntentFilter("com.dalsavo.pomodorotechnique.reciever.LockScreenRefreshReceiver");
        registerReceiver(refreshReceiver, refreshFilter);

        // refreshState runs after bind so the continue button reflects the pause state TimeView
        // reports once it is bound.
        timeView.bind(program,true);
        refreshState();
    }

    @Override
    public void onViewReady() {

    }

    @Override
    protected void onPause() {
        super.onPause();


        // A pause that is already part of finishing needs no second finish call.
        if(!isFinishing()){
            // Width is 0 until the first layout pass, so a pause that arrives before the screen
            // was ever laid out leaves it open, while leaving a laid-out screen closes it.
            if(timeView.getWidth()>0)finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver registered in setupContent is unregistered here. timeView.unregister
        // releases what bind set up.
        unregisterReceiver(themeReceiver);
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this relies on setupContent having run.
        unregisterReceiver(finishReceiver);
        unregisterReceiver(refreshReceiver);
        timeView.unregister();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so Back cannot dismiss the lock screen; other keys fall
        // through to the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(keyCode){
                //swallow BACK
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default: break ;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceive(Intent intent) {

        if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())){

        }else if("com.dalsavo.pomodorotechnique.reciever.LockScreenFinishReceiver".equals(intent.getAction())){
            // Closes the screen; onDestroy then unregisters the receivers.
            finish();
        }else if("com.dalsavo.pomodorotechnique.reciever.LockScreenRefreshReceiver".equals(intent.getAction())){
            log("test", "asdasdasdasd");
            // Re-reads the pause flag and program phase so the buttons follow changes made
            // elsewhere.
            refreshState();
        }

    }

    /**
     * Continue and its divider line appear only for a BYO program that TimeView reports as paused.
     * The finish button reads as jump-over for a pomodoro program outside its DOING phase, for
     * example during a break, and as finish in every other case.
     */
    private void refreshState(){
        log("test", "vasafsdfasdasdasd");
        if(program.getType()==Program.TYPE_BYO){
            if(TimeView.isPause()){
                lineImage.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
            }else{
                lineImage.setVisibility(View.GONE);
                continueButton.setVisibility(View.GONE);
            }
        }else{
            lineImage.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
        }

        if(program.getType()==Program.TYPE_POMODORO&&program.getNowType()!=Program.NOWTYPE_DOING){
            finishButton.setText(R.string.jumpover_upcase);
        }else{
            finishButton.setText(R.string.finish_upcase);
        }

    }

    @Override
    public void onTimeStop() {
        // Posts message 1 instead of calling refreshState directly, so the refresh runs from the
        // handler's queue after the TimeView callback has returned.
        handler.sendEmptyMessage(1);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_work_finish) {
            Intent intent=new Intent("com.dalsavo.pomodorotechnique.reciever.WorkButtonClickReceiver");
            // Both buttons send the same action; the extra under "014" tells them apart, with 3
            // for finish and 4 for continue.
            intent.putExtra("014", 3);
            SoundPlayer.play(R.raw.button_click);
            sendBroadcast(intent);
        }else if (v.getId() == R.id.tv_work_continue) {
            Intent intent = new Intent("com.dalsavo.pomodorotechnique.reciever.WorkButtonClickReceiver");
            intent.putExtra("014", 4);
            SoundPlayer.play(R.raw.button_click);
            sendBroadcast(intent);
        }
    }

    /**
     * The handler is created during activity construction, so it runs on the main thread's looper
     * and is safe for view updates; dispatchMessage still calls super first, then acts on what ==
     * 1.
     */
    private Handler handler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what==1){
                refreshState();
            }
        }
    };

    // a swipe to the right of more than 70dp closes the lock screen
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            touchStartX=event.getX();
        }

        if(event.getAction() == MotionEvent.ACTION_UP){
            // The threshold is converted from dp to pixels, e.g. at density 3.0 the finger must
            // move more than 210 px to the right; leftward or shorter moves do nothing.
            if(event.getX()-touchStartX>70* ScreenUtils.getDensity(WorkLockScreenActivity.this)){
                finish();
            }
        }


        // Returning true for every event, ACTION_DOWN included, keeps the gesture on this view so
        // the matching ACTION_UP arrives here.
        return true;
    }



}

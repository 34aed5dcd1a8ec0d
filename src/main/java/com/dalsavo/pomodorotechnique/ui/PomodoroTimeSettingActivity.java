/*
 * Shows the work and break lengths, which AppData stores in seconds, as whole minutes, and edits
 * either one in a number picker on a slide-up panel. Clicking a row sets the picker's range and
 * current value and then shows the panel; Save writes minutes × 60 back to AppData and updates the
 * row's label. The picker's maximum is the only record of which duration is open, so the two
 * ranges must keep different maximums.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;
import com.dalsavo.pomodorotechnique.widget.MyNumberTimePicker;

public class PomodoroTimeSettingActivity extends BaseActivity implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private View titleLayout;
    private View menuLayout;
    private View workLayout;
    private View restLayout;
    private View shadowLayout;
    private View popLayout;

    private TextView workText;
    private TextView restText;
    private TextView cancelText;
    private TextView saveText;
    private MyNumberTimePicker timePicker;

    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pomodorotimesetting;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_pomodorotime_title);
        menuLayout = findView(R.id.ly_ring_menu);
        workLayout = findView(R.id.ly_pomodorotime_work);
        restLayout = findView(R.id.ly_pomodorotime_rest);
        workText = (TextView) findView(R.id.tv_pomodorotime_work);
        restText = (TextView) findView(R.id.tv_pomodorotime_rest);
        shadowLayout = findView(R.id.ly_pomodorotime_showder);
        cancelText = (TextView) findView(R.id.tv_pomodoro_cancel);
        saveText = (TextView) findView(R.id.tv_pomodoro_save);
        timePicker = (MyNumberTimePicker) findView(R.id.np_pomodorotime);
        popLayout = findView(R.id.ly_pomodorotime_pop);
    }

    @Override
    public void initListeners() {
        menuLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        restLayout.setOnClickListener(this);
        saveText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        shadowLayout.setOnClickListener(this);
        timePicker.setOnValueChangedListener(this);
    }

    @Override
    public void setupContent() {
        setStatusBarColor(getResources().getColor(ThemeUtils.getThemeColor()));
        titleLayout.setBackgroundResource(ThemeUtils.getThemeTint());

        SoundPlayer.loadSounds(this, new int[]{R.raw.edit_click, R.raw.calendar});

        // Integer division drops leftover seconds, so 1530 seconds shows as 25.
        workText.setText(AppData.getWorkDuration() / 60 + getString(R.string.min_f_up));
        restText.setText(AppData.getBreakDuration() / 60 + getString(R.string.min_f_up));

        styleTimePicker();
    }

    private void styleTimePicker() {
        timePicker.setDividerHeight(1);
        timePicker.setDividerColor(ContextCompat.getColor(this, R.color.text_color));
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void onClick(View view) {
        // Every click, including ones that only close the panel, plays the click sound first.
        SoundPlayer.play(R.raw.button_click);
        switch (view.getId()) {
            case R.id.ly_ring_menu:
                finishWithAnimation();
                break;
            case R.id.ly_pomodorotime_work:
                // Work ranges from 1 to 99 minutes; the save branch keys on this maximum of 99.
                timePicker.setMaxValue(99);
                timePicker.setMinValue(1);
                timePicker.setValue(AppData.getWorkDuration() / 60);
                showPanel();
                break;
            case R.id.ly_pomodorotime_rest:
                // Break allows 0 minutes and tops out at 60, which keeps it apart from the work
                // range.
                timePicker.setMaxValue(60);
                timePicker.setMinValue(0);
                timePicker.setValue(AppData.getBreakDuration() / 60);
                showPanel();
                break;
            case R.id.ly_pomodorotime_showder:
                hidePanel();
                break;
            case R.id.tv_pomodoro_cancel:
                hidePanel();
                break;
            case R.id.tv_pomodoro_save:
                // a maximum of 99 means the work duration is being edited
                if (timePicker.getMaxValue() == 99) {
                    // Minutes become seconds, so 25 is stored as 1500.
                    AppData.setWorkDuration(timePicker.getValue() * 60);
                    workText.setText(timePicker.getValue() + getString(R.string.min_f_up));
                } else {
                    AppData.setBreakDuration(timePicker.getValue() * 60);
                    restText.setText(timePicker.getValue() + getString(R.string.min_f_up));
                }
                hidePanel();
                break;
        }
    }

    @Override
    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }

    private void showPanel() {
        if (showAnimator == null) {
            // Created once and reused; the same 0 to 1 ratio fades the shadow in and slides the
            // panel up through updateListener.
            showAnimator = ValueAnimator.ofFloat(0, 1);
            showAnimator.setDuration(250);
            showAnimator.setInterpolator(new AccelerateInterpolator());
            showAnimator.addUpdateListener(updateListener);
        }
        shadowLayout.setAlpha(0);
        shadowLayout.setVisibility(View.VISIBLE);
        // Starts the panel just below the shadow's bottom edge so it slides in from off screen.
        popLayout.setY(shadowLayout.getHeight());
        showAnimator.start();
    }

    private void hidePanel() {
        // Only the hide animator carries animatorListener, which sets the shadow to GONE when done
        // so it stops taking clicks.
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(1, 0);
            hideAnimator.setDuration(250);
            hideAnimator.setInterpolator(new DecelerateInterpolator());
            hideAnimator.addUpdateListener(updateListener);
            hideAnimator.addListener(animatorListener);
        }
        hideAnimator.start();
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float ratio = (float) animator.getAnimatedValue();
            shadowLayout.setAlpha(ratio);
            // Ratio 1 puts the panel's bottom on the shadow's bottom edge; ratio 0 puts its top
            // there, off screen.
            popLayout.setY(shadowLayout.getHeight() - ratio * popLayout.getHeight());
        }
    };

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            shadowLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Plays a tick on every value change, including each step of a fling.
        SoundPlayer.play(R.raw.calendar);
    }
}

/*
 * Runs the screen that creates a new Program or edits one passed in the "003" extra, built from a
 * name field, five level buttons, three type rows, an hour/minute picker and a tag grid that
 * slides down from above. initData picks up the program, initViews binds the views, initListeners
 * wires them, and setupContent fills them from the program or from defaults. The fields type,
 * currentColor and previousColor are shared by every handler. applyColor, updateTypeView and
 * setSlideOffset repaint the screen from that state. Animated changes run through colorAnimator,
 * the fade animators and the single slideAnimator, which is replaced on each slide. Saving writes
 * through ProgramDao and sends a list-refresh broadcast before the activity finishes.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.adapter.OnItemClickListener;
import com.dalsavo.pomodorotechnique.adapter.TagAdapter;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.db.Callback;
import com.dalsavo.pomodorotechnique.db.dao.ProgramDao;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.entity.Tag;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.KeyboardLayoutHelper;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;
import com.dalsavo.pomodorotechnique.util.ScreenUtils;
import com.dalsavo.pomodorotechnique.widget.MyNumberTimePicker;
import com.dalsavo.pomodorotechnique.widget.MyTextView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The activity serves as its own text watcher, click, focus, picker-value and tag-item listener,
 * so each callback below must branch on which view or value fired it.
 */
public class AddTodoWithTextActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, NumberPicker.OnValueChangeListener, OnItemClickListener<Tag> {

    private CoordinatorLayout coordinatorLayout;
    private ImageView saveImage;
    private EditText nameEdit;
    private RadioGroup typeRadioGroup;
    private LinearLayout typeLayout;
    /**
     * The index of each button is the level stored on the program, so the array order must match
     * levels 0 to 4.
     */
    private RadioButton levelRadioButtons[] = new RadioButton[5];
    private View mainView;
    private MyNumberTimePicker hourPicker;
    private MyNumberTimePicker minutePicker;
    private View contentView;
    private View optionContentView;
    private LinearLayout countdownLayout;
    private View durationView;
    private View timePickerView;
    private LinearLayout addupLayout;
    private LinearLayout pomodoroLayout;
    private ViewGroup optionLayout;
    private ViewGroup colorLayout;

    private ViewGroup colorMainLayout;
    private TextView countdownTimeText;
    private TextView timeTypeText;
    private TextView countdownTimeEndText;
    private TextView countdownText;
    private TextView addupText;
    private TextView pomodoroText;
    private ImageView tagTypeImage;
    private ImageView tagArrowImage;
    private ImageView countdownImage;
    private ImageView addupImage;
    private ImageView pomodoroImage;
    private RecyclerView tagRecyclerView;

    private int type = Program.TYPE_POMODORO;//0:pomodoro;1:addup;2:countdown

    /**
     * Gates the colorLayout global-layout listener from showing colorLayout again. It is cleared
     * when a type row or save is tapped, and set again once colorMainLayout grows back to near
     * full height.
     */
    private boolean allowOptionShow = true;
    /**
     * currentColor is the target level color and previousColor is the color the blend starts from.
     * Level clicks set previousColor before changing currentColor, so the blend starts from the
     * last target.
     */
    private int currentColor;
    private int previousColor;
    private ValueAnimator colorAnimator;
    // Blends from previousColor (value 1) to currentColor (value 0)
    private ValueAnimator.AnimatorUpdateListener colorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            // Each channel is interpolated as (previous - current) * scale + current. For example,
            // a previous red of 200, a current red of 100 and a scale of 0.5 give 150. Alpha is
            // forced to 0xff when the channels are packed again.
            int p = (previousColor & 0x00ff0000) >> 16;
            int c = (currentColor & 0x00ff0000) >> 16;
            int r = (int) ((p - c) * scale + c);
            p = (previousColor & 0x0000ff00) >> 8;
            c = (currentColor & 0x0000ff00) >> 8;
            int g = (int) ((p - c) * scale + c);
            p = (previousColor & 0x000000ff);
            c = (currentColor & 0x000000ff);
            int b = (int) ((p - c) * scale + c);
            applyColor(0xff000000 | r << 16 | g << 8 | b);
        }
    };

    /**
     * Both are created on first use in updateTypeView and reused afterwards, so their listeners
     * are attached only once.
     */
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;
    private ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            durationView.setAlpha(scale);
            timePickerView.setAlpha(scale);
        }
    };

    /**
     * Snaps the duration views to exactly 1 or 0 when their alpha is within a tiny margin of an
     * end. This keeps later equality checks against 0, such as the one in onValueChange, reliable.
     */
    private Animator.AnimatorListener alphaAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (durationView.getAlpha() >= 0.99999) {
                durationView.setAlpha(1.0f);
                timePickerView.setAlpha(1.0f);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (durationView.getAlpha() <= 0.000001) {
                durationView.setAlpha(0.0f);
                timePickerView.setAlpha(0.0f);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private View editMainView;
    private ArrayList<Tag> tagList;
    private float touchStartY;
    private float startLayoutY;
    private TagAdapter tagAdapter;
    /**
     * Drives every tag-list slide. A nonzero offset means the list is at least partly open, so
     * taps on the type rows and the option area are sent to collapseClickListener. At offset 0 the
     * normal click handling is restored.
     */
    private ValueAnimator.AnimatorUpdateListener slideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float part = (float) animation.getAnimatedValue();
            setSlideOffset(part);
            if (part != 0.0f) {
                addupLayout.setOnClickListener(collapseClickListener);
                pomodoroLayout.setOnClickListener(collapseClickListener);
                countdownLayout.setOnClickListener(collapseClickListener);
                optionLayout.setOnClickListener(collapseClickListener);
            } else {
                optionLayout.setOnClickListener(null);
                addupLayout.setOnClickListener(AddTodoWithTextActivity.this);
                pomodoroLayout.setOnClickListener(AddTodoWithTextActivity.this);
                countdownLayout.setOnClickListener(AddTodoWithTextActivity.this);
            }
        }
    };

    /**
     * Closes the tag list only when it is fully open (its Y is 0), so taps during a slide are
     * ignored.
     */
    private View.OnClickListener collapseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tagRecyclerView.getY() == 0) {
                slideAnimator = ValueAnimator.ofFloat(tagRecyclerView.getHeight(), 0);
                slideAnimator.setDuration(180);
                slideAnimator.addUpdateListener(slideUpdateListener);
                slideAnimator.setInterpolator(new AccelerateInterpolator());
                slideAnimator.start();
                SoundPlayer.play(R.raw.anim_show);
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // No break follows, so a down event also runs the move step. Because touchStartY
                // was just set, offsetY is then 0 and the step only clamps and repaints.
                case MotionEvent.ACTION_DOWN:
                    hideKeyboard();
                    nameEdit.clearFocus();
                    tagAdapter.notifyDataSetChanged();
                    touchStartY = event.getY();
                    startLayoutY = contentView.getY();
                    touchDownTime = System.currentTimeMillis();
                case MotionEvent.ACTION_MOVE:
                    // Drag distance is divided by 2.5 to damp it, and touchStartY is reset after
                    // each move, so every event adds only its own delta.
                    float offsetY = (event.getY() - touchStartY) / 2.5f;
                    // When the drag starts closed (Y 0), the offset is clamped to [0, height/4].
                    // When it starts open, it is clamped to [3/4 height, height]. With a 400 px
                    // list these ranges are 0 to 100 and 300 to 400. Integer division applies
                    // because getHeight returns an int.
                    if (startLayoutY == 0) {
                        if (contentView.getY() + offsetY < 0) {
                            setSlideOffset(0);
                        } else if (contentView.getY() + offsetY > tagRecyclerView.getHeight() / 4) {
                            setSlideOffset(tagRecyclerView.getHeight() / 4);
                        } else {
                            setSlideOffset(contentView.getY() + offsetY);
                        }

                    } else {
                        if (contentView.getY() + offsetY > tagRecyclerView.getHeight()) {
                            setSlideOffset(tagRecyclerView.getHeight());
                        } else if (contentView.getY() + offsetY < tagRecyclerView.getHeight() * 3 / 4) {
                            setSlideOffset(tagRecyclerView.getHeight() * 3 / 4);
                        } else {
                            setSlideOffset(contentView.getY() + offsetY);
                        }
                    }
                    updateOptionAlpha();
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // The list closes (animates to 0) in three cases: a tap shorter than 200 ms
                    // while fully open, a drag from closed that ends below height/4 - 10, and a
                    // drag from open that ends at or below 3/4 height + 10. Any other nonzero
                    // position springs back open.
                    if ((contentView.getY() == tagRecyclerView.getHeight() && System.currentTimeMillis() - touchDownTime < 200) ||
                            ((contentView.getY() != tagRecyclerView.getHeight()) && startLayoutY == 0 && contentView.getY() < tagRecyclerView.getHeight() / 4 - 10) ||
                            ((startLayoutY == tagRecyclerView.getHeight()) && contentView.getY() <= tagRecyclerView.getHeight() * 3 / 4 + 10)) {
                        // The duration is proportional to the distance left and clamped to 100–180
                        // ms. For a 400 px list, Y 300 gives 300 ms, clamped to 180. Y 100 gives
                        // 100 ms.
                        int time = (int) (contentView.getY() / tagRecyclerView.getHeight() * 400.0f);
                        if (time < 100) {
                            time = 100;
                        }
                        if (time > 180) {
                            time = 180;
                        }
                        slideAnimator = ValueAnimator.ofFloat(contentView.getY(), 0);
                        slideAnimator.setDuration(time);
                        slideAnimator.addUpdateListener(slideUpdateListener);
                        slideAnimator.setInterpolator(new AccelerateInterpolator());
                        slideAnimator.start();
                    } else if (!(contentView.getY() == 0)) {
                        // The distance here is measured to the fully open height. Y 350 of 400
                        // gives 50 ms, which is raised to 100.
                        int time = (int) ((tagRecyclerView.getHeight() - contentView.getY()) / tagRecyclerView.getHeight() * 400.0f);
                        if (time < 100) {
                            time = 100;
                        }
                        if (time > 180) {
                            time = 180;
                        }
                        // Focus is cleared before opening so that onFocusChange does not
                        // immediately start a closing slide.
                        nameEdit.clearFocus();
                        slideAnimator = ValueAnimator.ofFloat(contentView.getY(), tagRecyclerView.getHeight());
                        slideAnimator.setDuration(time);
                        slideAnimator.addUpdateListener(slideUpdateListener);
                        slideAnimator.setInterpolator(new AccelerateInterpolator());
                        slideAnimator.start();
                    }
                    break;
            }
            // The event is consumed only when the touched view is rootLayout.
            return v.getId() == rootLayout.getId();
        }
    };
    /**
     * Set on ACTION_DOWN and read on ACTION_UP to tell a quick tap from a drag.
     */
    private long touchDownTime;
    /**
     * Only one slide animator is kept. Most places overwrite it without stopping the old one.
     * onFocusChange pauses it before replacing it.
     */
    private ValueAnimator slideAnimator;
    /**
     * Null when a new program is being created. Otherwise it is the program being edited, and
     * saveProgram changes it in place.
     */
    private Program program;

    @Override
    public int getLayoutId() {
        return R.layout.activity_addtowithtext;
    }

    @Override
    public void initData() {
        // Without the extra, program stays null and the screen opens in create mode.
        if (hasExtra("003")) {
            program = (Program) getData("003");
        }
    }

    @Override
    public void initViews() {
        coordinatorLayout = (CoordinatorLayout) findView(R.id.cdl_add);
        saveImage = (ImageView) findView(R.id.iv_add_save);
        optionContentView = findView(R.id.ly_add_optioncontent);
        nameEdit = (EditText) findView(R.id.ed_add);
        typeRadioGroup = (RadioGroup) findView(R.id.rg_add);
        typeLayout = (LinearLayout) findView(R.id.ly_type);
        levelRadioButtons[0] = (RadioButton) findView(R.id.rb_add_0);
        levelRadioButtons[1] = (RadioButton) findView(R.id.rb_add_1);
        levelRadioButtons[2] = (RadioButton) findView(R.id.rb_add_2);
        levelRadioButtons[3] = (RadioButton) findView(R.id.rb_add_3);
        levelRadioButtons[4] = (RadioButton) findView(R.id.rb_add_4);
        mainView = findView(R.id.ly_add_main);
        hourPicker = (MyNumberTimePicker) findView(R.id.np_add_hour);
        minutePicker = (MyNumberTimePicker) findView(R.id.np_add_min);
        contentView = findView(R.id.ly_add_content);
        countdownLayout = (LinearLayout) findView(R.id.ly_add_countdown);
        durationView = findView(R.id.ly_add_durationtime);
        timePickerView = findView(R.id.ly_add_timepicker);
        addupLayout = (LinearLayout) findView(R.id.ly_add_addup);
        pomodoroLayout = (LinearLayout) findView(R.id.ly_add_pomodoro);
        optionLayout = (ViewGroup) findView(R.id.ly_add_option);
        colorLayout = (ViewGroup) findView(R.id.ly_add_color);
        colorMainLayout = (ViewGroup) findView(R.id.ly_add_color_main);
        countdownTimeText = (TextView) findView(R.id.tv_add_countdown_time);
        countdownTimeEndText = (TextView) findView(R.id.tv_add_countdown_time_end);
        timeTypeText = (TextView) findView(R.id.tv_add_countdown_timetype);
        countdownText = (TextView) findView(R.id.tv_add_countdown);
        addupText = (TextView) findView(R.id.tv_add_addup);
        pomodoroText = (TextView) findView(R.id.tv_add_pomodoro);
        tagTypeImage = (ImageView) findView(R.id.iv_add_tagtype);
        tagArrowImage = (ImageView) findView(R.id.iv_add_tagtype_arrow);
        countdownImage = (ImageView) findView(R.id.iv_add_countdown);
        addupImage = (ImageView) findView(R.id.iv_add_addup);
        pomodoroImage = (ImageView) findView(R.id.iv_add_pomodoro);
        tagRecyclerView = (RecyclerView) findView(R.id.rcv_add_type);

        editMainView = findView(R.id.ly_add_edm);

    }

    @Override
    public void initListeners() {
        saveImage.setOnClickListener(this);
        tagTypeImage.setOnClickListener(this);
        tagArrowImage.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        for (RadioButton button : levelRadioButtons) {
            button.setOnClickListener(this);
        }
        countdownLayout.setOnClickListener(this);
        addupLayout.setOnClickListener(this);
        pomodoroLayout.setOnClickListener(this);
        nameEdit.setOnFocusChangeListener(this);
        nameEdit.setOnClickListener(this);
        nameEdit.addTextChangedListener(this);
        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
        // All drag handling for the tag list comes from touches on the root layout.
        rootLayout.setOnTouchListener(touchListener);
    }

    @Override
    public void setupContent() {
        // The four sounds are loaded here because every later SoundPlayer.play call in this screen
        // uses one of them.
        SoundPlayer.loadSounds(this, new int[]{R.raw.anim_show, R.raw.button_click, R.raw.edit_click, R.raw.calendar});
        saveImage.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.text_color)));
        setStatusBarColor(ContextCompat.getColor(context, R.color.theme_statusbar));
        KeyboardLayoutHelper.attach(this, R.id.ly_add_color_main);
        coordinatorLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        nameEdit.setTypeface(MyTextView.getTypeface(0));

        // Request focus now and again after short delays
        nameEdit.requestFocus();
        // The first request is repeated at 500 ms and 1000 ms. The 500 ms run also sets the hint,
        // so the hint is absent until then.
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameEdit.setHint(R.string.taskname);
                nameEdit.requestFocus();
                nameEdit.setFocusable(true);
                nameEdit.setFocusableInTouchMode(true);
            }
        }, 500);
        nameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameEdit.requestFocus();
                nameEdit.setFocusable(true);
                nameEdit.setFocusableInTouchMode(true);
            }
        }, 1000);
        // The edit area is 6/20 of the screen's short side, so 1080 px gives 324 px. The tag list
        // is then moved up by its own height, which is the closed position that setSlideOffset(0)
        // also produces.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getShortSide(this) * 6 / 20);
        editMainView.setLayoutParams(layoutParams);
        tagRecyclerView.setY(-layoutParams.height);
        tagTypeImage.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.text_color)));

        // The adapter must exist before the mode index is applied below and before applyColor,
        // which updates the adapter's selected color.
        initTagList();
        // The stored mode is used directly as an index into the filtered tag list.
        int mode = AppData.getMode();
        tagAdapter.setSelectedPosition(mode);
        tagTypeImage.setImageResource(tagAdapter.getItems().get(mode).getImageRes());

        int level = 0;
        int hour = 0;
        int minute = 0;
        if (program != null) {
            nameEdit.setText(program.getName());
            nameEdit.setSelection(nameEdit.getText().length());
            type = program.getType();
            // Looks up the program's tag by id among the listed tags. It stays -1 when the tag is
            // not listed, and the icon then comes from the program's own Tag object.
            int position = -1;
            for (int i = 0; i < tagAdapter.getItems().size(); i++) {
                if (tagAdapter.getItems().get(i).getId() == program.getTagId()) {
                    position = i;
                    break;
                }
            }
            tagAdapter.setSelectedPosition(position);
            if (position == -1) {
                tagTypeImage.setImageResource(program.getTag().getImageRes());
            } else {
                tagTypeImage.setImageResource(tagAdapter.getItems().get(position).getImageRes());
            }
            level = program.getLevel();
            // downTime is in seconds. 5400 gives hour 1 and minute 30.
            hour = (int) (program.getDownTime() / 60 / 60);
            minute = (int) (program.getDownTime() / 60) % 60;
            // A zero duration falls back to 2:00, the same default used for a new program.
            if (hour == 0 && minute == 0) {
                hour = 2;
            }
        } else {
            hour = 2;
            minute = 0;
        }
        // Only the TYPE_BYO type shows the duration views. For the other types they stay present
        // but fully transparent.
        if (type != Program.TYPE_BYO) {
            durationView.setAlpha(0.0f);
            timePickerView.setAlpha(0.0f);
        } else {
            durationView.setAlpha(1.0f);
            timePickerView.setAlpha(1.0f);
        }
        // type, level and the colors must be set before applyColor and updateTypeView, because
        // both read type and currentColor.
        selectLevelButton(levelRadioButtons[level]);
        for (int i = 0; i < levelRadioButtons.length; i++) {
            levelRadioButtons[i].setButtonTintList(ColorStateList.valueOf(getResources().getColor(ThemeUtils.getLevelColor(i))));
        }
        currentColor = getResources().getColor(ThemeUtils.getLevelColor(level));
        // Both colors are set equal so that the first blend starts from this color.
        previousColor = currentColor;
        applyColor(currentColor);
        setTimePicker(hour, minute);
        updateTypeView(false);
        timeTypeText.setText(getString(R.string.hour_upcase) + " " + minute + " " + getString(R.string.minte_upcase));
        countdownTimeText.setText(hour + "");

        // The animator runs from 1 to 0, so colorUpdateListener starts at previousColor and ends
        // exactly at currentColor.
        colorAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(200);
        colorAnimator.addUpdateListener(colorUpdateListener);
        colorAnimator.setInterpolator(new AccelerateInterpolator());
        // Runs on every layout pass. colorLayout is shown when colorMainLayout is more than 300 px
        // shorter than the screen's long side and allowOptionShow permits it. Otherwise it is
        // hidden and allowOptionShow is reset.
        colorMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (colorMainLayout.getHeight() < ScreenUtils.getLongSide(AddTodoWithTextActivity.this) - 300) {
                    if (allowOptionShow) {
                        colorLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    allowOptionShow = true;
                    colorLayout.setVisibility(View.GONE);
                }
            }
        });
        nameEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so that the grow-in animation runs only on the first
                // layout.
                nameEdit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams layoutParamsEdit = (RelativeLayout.LayoutParams) nameEdit.getLayoutParams();
                // The field collapses to zero height, then grows to editMainView's measured height
                // over 300 ms.
                layoutParamsEdit.height = 0;
                nameEdit.setLayoutParams(layoutParamsEdit);
                ValueAnimator editAnimator = ValueAnimator.ofInt(0, editMainView.getHeight()).setDuration(300);
                editAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        RelativeLayout.LayoutParams layoutParamsEdit = (RelativeLayout.LayoutParams) nameEdit.getLayoutParams();
                        layoutParamsEdit.height = (int) animation.getAnimatedValue();
                        nameEdit.setLayoutParams(layoutParamsEdit);
                    }
                });
                editAnimator.start();
            }
        });

        // Delayed 200 ms to play with the opening animation. The sound was loaded at the top of
        // this method.
        new Handler().postDelayed(new SoundPlayer.PlayTask(R.raw.anim_show), 200);

    }

    private void setTimePicker(int hour, int minute) {
        hourPicker.setDividerHeight(1);
        minutePicker.setDividerHeight(1);
        hourPicker.setDividerColor(ContextCompat.getColor(this, R.color.text_color));
        minutePicker.setDividerColor(ContextCompat.getColor(this, R.color.text_color));
        // The hour picker allows 0–23 and the minute picker 0–59. Values are set after the bounds
        // so they are not clamped to the old range.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setValue(hour);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setValue(minute);
    }

    /**
     * timeTypeText shows the hour label, the minute count and the minute label. countdownTimeText
     * shows only the hour count.
     */
    private void updateTimeText() {
        int hour = hourPicker.getValue();
        int minute = minutePicker.getValue();
        timeTypeText.setText(getString(R.string.hour_upcase) + " " + minute + " " + getString(R.string.minte_upcase));
        countdownTimeText.setText(hour + "");
    }

    @Override
    public void onViewReady() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTagList() {
        tagList = new ArrayList<>();
        for (Tag tag : AppData.getTags()) {
            // Only tags whose state is 0 are listed, so the adapter positions used for mode and
            // selection refer to this filtered list.
            if (tag.getState() == 0) {
                tagList.add(tag);
            }
        }
        // A grid of five columns.
        tagRecyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        tagAdapter = new TagAdapter(context);
        tagAdapter.setItems(tagList);
        tagAdapter.setItemClickCallback(this);
        tagRecyclerView.setAdapter(tagAdapter);
    }

    /**
     * changeKind is 0 when the name or tag changed; 1 when both match and the type is the same; 2
     * when both match but the type changed.
     */
    private void saveProgram() {
        // Only assigned in the create branch below. The callback reads it, so it is never
        // reassigned afterwards.
        Program newProgram;
        // A program whose tag is no longer listed keeps that tag until another one is picked.
        long tagId = tagAdapter.getSelectedPosition() == -1 ? program.getTagId() : tagAdapter.getItems().get(tagAdapter.getSelectedPosition()).getId();
        if (program != null) {
            int changeKind = 0;
            // The name is compared after trimming and removing tabs, newlines and carriage
            // returns, the same normalization used when storing it. "Read\nbook" is compared as
            // "Readbook".
            if (ScreenUtils.getTrimmedText(nameEdit).replaceAll("[\\t\\n\\r]", "").equals(program.getName()) &&
                    program.getTagId() == tagId) {
                if (type == program.getType()) {
                    changeKind = 1;
                } else {
                    changeKind = 2;
                }
            }
            // These setters run before the branch on changeKind, so the edited fields are applied
            // to program in every case.
            program.setName(ScreenUtils.getTrimmedText(nameEdit).replaceAll("[\\t\\n\\r]", ""));
            program.setLastUpdateTime(System.currentTimeMillis());
            program.setType(type);
            program.setTagId(tagId);
            // Clears the cached Tag so that it is resolved again from the new tagId.
            program.setTag(null);
            // downTime is written only for TYPE_BYO. For other types the program keeps whatever
            // duration it had.
            if (type == Program.TYPE_BYO) {
                program.setDownTime(hourPicker.getValue() * 60 * 60 + minutePicker.getValue() * 60);
            }
            // The first checked button gives the level. If none is checked, the level is left
            // unchanged.
            for (int i = 0; i < levelRadioButtons.length; i++) {
                if (levelRadioButtons[i].isChecked()) {
                    program.setLevel(i);
                    break;
                }
            }
            // A type change with the same name and tag zeroes the three accumulated use times.
            if (changeKind == 2) {
                program.setUseTime(0);
                program.setUseTimeRest(0);
                program.setUseTimeWork(0);
            }
            // When the name and tag are unchanged, the program is updated in place, sent in the
            // broadcast under "003", and the method returns.
            if (changeKind > 0) {
                new ProgramDao().updateProgram(program, null);
                Intent i = new Intent("com.dalsavo.pomodorotechnique.reciever.RefreshListReceiver");
                i.putExtra("003", program);
                sendBroadcast(i);
                return;
            }
            // When the name or tag changed, the old program moves from list 0 to the front of list
            // 2 as history. Execution then falls through, so a new program is also created from
            // the current inputs.
            AppData.getPrograms(0).remove(program);
            program.setState(Program.STATE_HISTORY);
            AppData.getPrograms(2).add(0, program);
            new ProgramDao().updateProgram(program, null);
            broadcast("com.dalsavo.pomodorotechnique.reciever.RefreshListReceiver");
        }
        newProgram = new Program();
        newProgram.setName(ScreenUtils.getTrimmedText(nameEdit).replaceAll("[\\t\\n\\r]", ""));
        newProgram.setLastUpdateTime(System.currentTimeMillis());
        newProgram.setType(type);
        newProgram.setTagId(tagId);
        // The id is the high 64 bits of a random UUID.
        newProgram.setId(UUID.randomUUID().getMostSignificantBits());
        if (type == Program.TYPE_BYO) {
            newProgram.setDownTime(hourPicker.getValue() * 60 * 60 + minutePicker.getValue() * 60);
        }
        for (int i = 0; i < levelRadioButtons.length; i++) {
            if (levelRadioButtons[i].isChecked()) {
                newProgram.setLevel(i);
                break;
            }
        }
        // The broadcast and the mode update run only after the insert reports back, so the list
        // refresh sees the inserted program.
        new ProgramDao().insertProgram(newProgram, new Callback<Integer>() {
            @Override
            public void onResult(int mark, Integer data) {
                Intent i = new Intent("com.dalsavo.pomodorotechnique.reciever.RefreshListReceiver");
                i.putExtra("003", newProgram);
                sendBroadcast(i);
                // The mode is saved only when a listed tag is selected, so an unlisted tag kept
                // from an edited program does not change it.
                if (tagAdapter.getSelectedPosition() != -1) {
                    AppData.setMode(tagAdapter.getSelectedPosition());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down, and the key is consumed so the default back handling does
        // not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithAnimation();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finishWithAnimation() {
        android.support.v4.app.ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onClick(View v) {
        // The name field gets its own click sound. Every other view plays the button sound.
        if (v.getId() != R.id.ed_add) {
            SoundPlayer.play(R.raw.button_click);
        } else {
            SoundPlayer.play(R.raw.edit_click);
        }
        switch (v.getId()) {
            case R.id.iv_add_save:
                // With a blank name, save acts as cancel: the screen closes without saving.
                if (TextUtils.isEmpty(ScreenUtils.getTrimmedText(nameEdit).replaceAll("[\\t\\n\\r]", ""))) {
                    hideKeyboard();
                    finish();
                    overridePendingTransition(R.anim.slide_in_fade, R.anim.slide_out_fade);
                } else {
                    // A zero duration is refused only for TYPE_BYO, because the other types do not
                    // use the picker.
                    if (type == Program.TYPE_BYO && hourPicker.getValue() == 0 && minutePicker.getValue() == 0) {
                        Snackbar.make(saveImage, "durantion is zero ", Snackbar.LENGTH_LONG).show();
                        hideKeyboard();
                    } else {
                        // The save listener is removed so that a second tap during the closing
                        // transition cannot save twice.
                        saveImage.setOnClickListener(null);
                        colorLayout.setVisibility(View.GONE);
                        allowOptionShow = false;
                        hideKeyboard();
                        saveProgram();
                        finish();
                        overridePendingTransition(R.anim.slide_in_fade, R.anim.slide_out_fade);
                    }
                }
                break;
            case R.id.ly_add_countdown:
                // The fade runs only when the duration views change visibility, meaning a switch
                // into TYPE_BYO from another type. Re-tapping it repaints without a fade.
                boolean inAnimation = true;
                if (type == Program.TYPE_BYO) {
                    inAnimation = false;
                }
                type = Program.TYPE_BYO;
                hideKeyboard();
                colorLayout.setVisibility(View.GONE);
                allowOptionShow = false;
                updateTypeView(inAnimation);
                break;
            case R.id.ly_add_addup:
                // The opposite case: the fade-out runs only when leaving TYPE_BYO. Switching
                // between the two other types needs no fade.
                inAnimation = false;
                if (type == Program.TYPE_BYO) {
                    inAnimation = true;
                }
                type = Program.TYPE_ADD;
                hideKeyboard();
                allowOptionShow = false;
                colorLayout.setVisibility(View.GONE);
                updateTypeView(inAnimation);
                break;
            case R.id.ly_add_pomodoro:
                inAnimation = false;
                if (type == Program.TYPE_BYO) {
                    inAnimation = true;
                }
                type = Program.TYPE_POMODORO;
                hideKeyboard();
                allowOptionShow = false;
                colorLayout.setVisibility(View.GONE);
                updateTypeView(inAnimation);
                break;
            // Each level restarts the color blend from the current target. Button 1 starts it only
            // when its color differs from the current one.
            case R.id.rb_add_0:
                previousColor = currentColor;
                currentColor = getResources().getColor(ThemeUtils.getLevelColor(0));
                colorAnimator.start();
                break;
            case R.id.rb_add_1:
                if (currentColor != getResources().getColor(ThemeUtils.getLevelColor(1))) {
                    previousColor = currentColor;
                    currentColor = getResources().getColor(ThemeUtils.getLevelColor(1));
                    colorAnimator.start();
                }
                break;
            case R.id.rb_add_2:
                previousColor = currentColor;
                currentColor = getResources().getColor(ThemeUtils.getLevelColor(2));
                colorAnimator.start();
                break;
            case R.id.rb_add_3:
                previousColor = currentColor;
                currentColor = getResources().getColor(ThemeUtils.getLevelColor(3));
                colorAnimator.start();
                break;
            case R.id.rb_add_4:
                previousColor = currentColor;
                currentColor = getResources().getColor(ThemeUtils.getLevelColor(4));
                colorAnimator.start();
                break;
            case R.id.iv_add_tagtype:
            case R.id.ly_type:
            case R.id.iv_add_tagtype_arrow:
                hideKeyboard();
                // The toggle acts only at the two rest positions, fully hidden (-height) or fully
                // shown (0). A tap during a slide does nothing.
                if (tagRecyclerView.getY() == -tagRecyclerView.getHeight()) {
                    nameEdit.clearFocus();
                    slideAnimator = ValueAnimator.ofFloat(0, tagRecyclerView.getHeight());
                    slideAnimator.setDuration(180);
                    slideAnimator.addUpdateListener(slideUpdateListener);
                    slideAnimator.setInterpolator(new AccelerateInterpolator());
                    slideAnimator.start();
                    SoundPlayer.play(R.raw.anim_show);
                } else if (tagRecyclerView.getY() == 0) {
                    slideAnimator = ValueAnimator.ofFloat(tagRecyclerView.getHeight(), 0);
                    slideAnimator.setDuration(180);
                    slideAnimator.addUpdateListener(slideUpdateListener);
                    slideAnimator.setInterpolator(new AccelerateInterpolator());
                    slideAnimator.start();
                    SoundPlayer.play(R.raw.anim_show);
                }
                break;
        }

    }

    /**
     * Checks the button only if it is unchecked, which leaves the rest of the radio group to the
     * group's own single-choice handling.
     */
    private void selectLevelButton(View v) {
        RadioButton levelButton = (RadioButton) v;
        if (!levelButton.isChecked()) {
            levelButton.setChecked(true);
        }
    }

    /**
     * Called on every frame of the color blend. Only the row for the current type is tinted, and
     * the tag grid is refreshed each time so its selected item takes the color too.
     */
    private void applyColor(int color) {
        nameEdit.setBackgroundColor(color);
        countdownTimeText.setTextColor(color);
        timeTypeText.setTextColor(color);
        countdownTimeEndText.setTextColor(color);
        if (type == Program.TYPE_BYO) {
            countdownImage.setImageTintList(ColorStateList.valueOf(color));
            countdownText.setTextColor(color);
        } else if (type == Program.TYPE_ADD) {
            addupImage.setImageTintList(ColorStateList.valueOf(color));
            addupText.setTextColor(color);
        } else {
            pomodoroImage.setImageTintList(ColorStateList.valueOf(color));
            pomodoroText.setTextColor(color);
        }
        tagAdapter.setSelectedColor(color);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Tints the selected type row with currentColor and resets the other two to the text color,
     * then shows or hides the duration views. inAnimation chooses a 200 ms fade over an immediate
     * alpha change.
     */
    private void updateTypeView(boolean inAnimation) {
        ColorStateList text_color = ColorStateList.valueOf(getResources().getColor(R.color.text_color));
        // For TYPE_BYO, the time texts are refreshed from the pickers before the views appear.
        if (type == Program.TYPE_BYO) {
            countdownImage.setImageTintList(ColorStateList.valueOf(currentColor));
            addupImage.setImageTintList(text_color);
            pomodoroImage.setImageTintList(text_color);
            countdownText.setTextColor(currentColor);
            addupText.setTextColor(getResources().getColor(R.color.text_color));
            pomodoroText.setTextColor(getResources().getColor(R.color.text_color));
            updateTimeText();
            if (inAnimation) {
                // fadeInAnimator fades the duration views in (0 to 1) and fadeOutAnimator fades
                // them out (1 to 0). Both are created lazily once and reused. Before either
                // starts, the other is paused so that they do not write alpha at the same time.
                if (fadeInAnimator == null) {
                    fadeInAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);
                    fadeInAnimator.setInterpolator(new AccelerateInterpolator());
                    fadeInAnimator.addUpdateListener(alphaUpdateListener);
                    fadeInAnimator.addListener(alphaAnimatorListener);
                }
                if (fadeOutAnimator != null) {
                    fadeOutAnimator.pause();
                }
                fadeInAnimator.start();
            } else {
                durationView.setAlpha(1);
                timePickerView.setAlpha(1);
            }
        } else if (type == Program.TYPE_ADD) {
            countdownImage.setImageTintList(text_color);
            addupImage.setImageTintList(ColorStateList.valueOf(currentColor));
            pomodoroImage.setImageTintList(text_color);
            countdownText.setTextColor(getResources().getColor(R.color.text_color));
            addupText.setTextColor(currentColor);
            pomodoroText.setTextColor(getResources().getColor(R.color.text_color));
            if (inAnimation) {
                if (fadeOutAnimator == null) {
                    fadeOutAnimator = ValueAnimator.ofFloat(1, 0).setDuration(200);
                    fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
                    fadeOutAnimator.addUpdateListener(alphaUpdateListener);
                    fadeOutAnimator.addListener(alphaAnimatorListener);
                }
                if (fadeInAnimator != null) {
                    fadeInAnimator.pause();
                }
                fadeOutAnimator.start();
            } else {
                durationView.setAlpha(0.0f);
                timePickerView.setAlpha(0.0f);
            }
        } else {
            countdownImage.setImageTintList(text_color);
            addupImage.setImageTintList(text_color);
            pomodoroImage.setImageTintList(ColorStateList.valueOf(currentColor));
            countdownText.setTextColor(getResources().getColor(R.color.text_color));
            addupText.setTextColor(getResources().getColor(R.color.text_color));
            pomodoroText.setTextColor(currentColor);
            if (inAnimation) {
                if (fadeOutAnimator == null) {
                    fadeOutAnimator = ValueAnimator.ofFloat(1, 0).setDuration(200);
                    fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
                    fadeOutAnimator.addUpdateListener(alphaUpdateListener);
                    fadeOutAnimator.addListener(alphaAnimatorListener);
                }
                if (fadeInAnimator != null) {
                    fadeInAnimator.pause();
                }
                fadeOutAnimator.start();
            } else {
                durationView.setAlpha(0.0f);
                timePickerView.setAlpha(0.0f);
            }
        }
    }

    /**
     * The offset runs from 0 (list hidden above) to the list height (list fully shown at Y 0). For
     * a 400 px list, offset 200 puts the list at Y -200 and turns the arrow 90 degrees.
     */
    private void setSlideOffset(float offset) {
        tagRecyclerView.setY(-tagRecyclerView.getHeight() + offset);
        tagArrowImage.setRotationX(offset / tagRecyclerView.getHeight() * 180);
        if (type == Program.TYPE_BYO) {
            // The duration views fade out as the list opens. At offset 200 of 400 they are at half
            // alpha. Other types keep them transparent.
            durationView.setAlpha(1 - offset / tagRecyclerView.getHeight());
            timePickerView.setAlpha(1 - offset / tagRecyclerView.getHeight());
        }
        // The factor given to scaleColor goes from 1 at offset 0 down to 0.5 when the list is
        // fully open.
        optionLayout.setBackgroundColor(ScreenUtils.scaleColor(Color.WHITE, (1 - offset / tagRecyclerView.getHeight()) * 0.5f + 0.5f));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        log("test", "hasFocus:" + hasFocus);
        // When the name field gains focus while contentView's Y is not 0, the running slide is
        // paused and replaced with one back to 0, so the list closes while typing.
        if (hasFocus) {
            if (!(contentView.getY() == 0)) {
                if (slideAnimator != null) {
                    slideAnimator.pause();
                }
                slideAnimator = ValueAnimator.ofFloat(contentView.getY(), 0);
                slideAnimator.setDuration(180);
                slideAnimator.addUpdateListener(slideUpdateListener);
                slideAnimator.setInterpolator(new AccelerateInterpolator());
                slideAnimator.start();
            }
        }
    }

    @Override
    public void onItemClick(View view, Tag tag, int position) {
        tagAdapter.setSelectedPosition(position);
        tagAdapter.notifyDataSetChanged();
        tagTypeImage.setImageResource(tag.getImageRes());
        // The duration comes from contentView's Y, as in the touch handler, but the slide always
        // starts from the full list height.
        int time = (int) (contentView.getY() / tagRecyclerView.getHeight() * 400.0f);
        if (time < 100) {
            time = 100;
        }
        if (time > 180) {
            time = 180;
        }
        slideAnimator = ValueAnimator.ofFloat(tagRecyclerView.getHeight(), 0);
        slideAnimator.setDuration(time);
        slideAnimator.addUpdateListener(slideUpdateListener);
        slideAnimator.setInterpolator(new AccelerateInterpolator());
        slideAnimator.start();
    }

    private void updateOptionAlpha() {
        // Option alpha is (height - Y) / height. It is 1 at Y 0 and 0 at Y equal to the height.
        optionLayout.setAlpha((tagRecyclerView.getHeight() - contentView.getY()) / tagRecyclerView.getHeight());
        // The option area is hidden below 0.05 alpha. It is shown again only in create mode.
        if (optionLayout.getAlpha() < 0.05) {
            optionLayout.setVisibility(View.GONE);
        } else if (program == null) {
            optionLayout.setVisibility(View.VISIBLE);
        }
        // The text alpha goes from 0.2 to 1.0 of 255 over the RGB channels of white. At Y 0 it is
        // 255, giving 0xffffffff. At full height it is 51, giving 0x33ffffff.
        int alpha = (int) ((0.2f + (tagRecyclerView.getHeight() - contentView.getY()) / tagRecyclerView.getHeight() * 0.8f) * 255);
        nameEdit.setTextColor(((alpha << 24) + 0xffffff) & 0xffffffff);
        // The hint uses the same curve with 0x90 as its top alpha, so it always stays fainter than
        // the text.
        alpha = (int) ((0.2f + (tagRecyclerView.getHeight() - contentView.getY()) / tagRecyclerView.getHeight() * 0.8f) * 0x90);
        nameEdit.setHintTextColor(((alpha << 24) + 0xffffff) & 0xffffffff);

    }

    /**
     * Caret position recorded before each change, used by onTextChanged to place the caret after
     * it uppercases the first letter.
     */
    private int cursorPosition = 0;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        cursorPosition = nameEdit.getSelectionStart();
        log("test", nameEdit.getSelectionStart() + ":" + nameEdit.getSelectionEnd());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The save icon matches what the save click will do: a cancel icon for empty text, because
        // save then closes without saving.
        if (s.length() == 0) {
            saveImage.setImageResource(R.mipmap.ic_cancel);
        } else {
            saveImage.setImageResource(R.mipmap.ic_addcomplete);
            // A lowercase ASCII first letter is replaced with its uppercase form. setText fires
            // this watcher again, but the first character is then uppercase, so it does not loop.
            // If the edit began at position 0, the caret moves to the end; otherwise it goes back to
            // the end of the edit.
            if (s.charAt(0) >= 'a' && s.charAt(0) <= 'z') {
                int editStart = cursorPosition;
                nameEdit.setText(Character.toUpperCase(s.charAt(0)) + s.subSequence(1, s.length()).toString());
                if (editStart == 0) {
                    nameEdit.setSelection(nameEdit.getText().length());
                } else {
                    nameEdit.setSelection(start + count);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateTimeText();
        // The picker sound plays only while the duration views are not fully transparent.
        if (durationView.getAlpha() != 0) {
            SoundPlayer.play(R.raw.calendar);
        }
    }
}

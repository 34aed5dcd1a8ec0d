/*
 * Lets the user pick a color theme from a horizontal list and animates the status bar, title bar
 * and five level icons from the previous theme's colors to the new one. setupContent records the
 * opening theme index, fills the adapter from ThemeUtils and paints the current colors. Each list
 * click stores the old theme in selectedTheme, switches the global index, runs colorAnimator and
 * sends change and refresh broadcasts. When AppData.isExpired() is false, the end listener moves
 * any non-zero choice back to theme 0 with a dialog, and finishing restores the original index.
 * selectedTheme is shared by the click, end and update paths and must be set before each animator
 * start.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.adapter.OnItemClickListener;
import com.dalsavo.pomodorotechnique.adapter.ThemeAdapter;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.theme.Theme;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;
import com.dalsavo.pomodorotechnique.util.DialogUtils;
import com.dalsavo.pomodorotechnique.util.ScreenUtils;
import com.dalsavo.pomodorotechnique.util.SoundPlayer;

public class ThemeActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener<Theme> {

    private View titleLayout;
    private ImageView cancelIcon;

    private View menuLayout;

    private TextView themeLabel;
    private RecyclerView themeList;

    /**
     * One icon per level, index 0 to 4, matching the getLevelColor(i) calls in the loops.
     */
    private ImageView[] levelIcons = new ImageView[5];

    /**
     * Created while the activity is constructed, so the delayed revert posted from the end
     * listener runs on the UI thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * The theme index at opening, restored by finishWithAnimation().
     */
    private int originalThemeIndex;
    /**
     * Holds the theme the animation starts from; in the shown code it is assigned just before
     * every colorAnimator.start().
     */
    private Theme selectedTheme;

    private ThemeAdapter themeAdapter;

    private ValueAnimator colorAnimator;

    /**
     * Each frame blends from selectedTheme's colors (factor 1) toward the current ThemeUtils
     * colors (factor 0), for the status bar, the title background and each level icon matched by
     * index i.
     */
    private ValueAnimator.AnimatorUpdateListener colorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float animateFactor = (float) valueAnimator.getAnimatedValue();
            setStatusBarColor(blendColors(getResources().getColor(selectedTheme.getBackgroundColor()),
                    getResources().getColor(ThemeUtils.getThemeColor()), animateFactor));

            titleLayout.setBackgroundColor(blendColors(getResources().getColor(selectedTheme.getTitleColor()),
                    getResources().getColor(ThemeUtils.getThemeTint()), animateFactor));

            for (int i = 0; i < levelIcons.length; i ++) {
                levelIcons[i].setBackgroundColor(blendColors(getResources().getColor(selectedTheme.getLevelColor(i)),
                        getResources().getColor(ThemeUtils.getLevelColor(i)), animateFactor));
            }
        }
    };

    private Animator.AnimatorListener animationEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Reverts only when not expired and the new index is non-zero; the revert sets the
            // index to 0, so the second animation's end fails this test and does not loop.
            if (!AppData.isExpired() && ThemeUtils.getCurrentThemeIndex() != 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Taking the just-applied theme as the start colors makes the second
                        // animation fade from it back to theme 0.
                        selectedTheme = (Theme) ThemeUtils.getThemes().get(ThemeUtils.getCurrentThemeIndex());
                        ThemeUtils.setCurrentThemeIndex(0);
                        themeAdapter.setSelectedPosition(0);
                        colorAnimator.start();

                        broadcast("com.dalsavo.pomodorotechnique.reciever.ChangeThemeReceiver");
                        broadcast("com.dalsavo.pomodorotechnique.reciever.RefreshListReceiver");

                        DialogUtils.showDialog(ThemeActivity.this, R.string.notselecttheme);
                    }
                }, 400);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    // Interpolates each RGB channel from color2 (factor 0) to color1 (factor 1);
    // subtracting 0x01000000 leaves 0xff in the alpha byte.
    private int blendColors(int color1, int color2, float factor) {
        // Example for red: factor 0.5, color1 red 0xC8 (200), color2 red 0x64 (100) gives
        // 0.5*100+100 = 150, shifted into bits 16 to 23.
        int add = (int) (factor * (((color1 & 0x00ff0000) >> 16) - ((color2 & 0x00ff0000) >> 16)) + ((color2 & 0x00ff0000) >> 16)) << 16;
        add -= 0x01000000;
        add += (int) (factor * (((color1 & 0x0000ff00) >> 8) - ((color2 & 0x0000ff00) >> 8)) + ((color2 & 0x0000ff00) >> 8)) << 8;
        add += (int) (factor * ((color1 & 0x000000ff) - (color2 & 0x000000ff)) + (color2 & 0x000000ff));
        return add;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_theme_title);
        cancelIcon = (ImageView) findView(R.id.iv_theme_cancel);

        menuLayout = findView(R.id.ly_theme_menu);

        themeLabel = (TextView) findView(R.id.tv_theme);
        themeList = (RecyclerView) findView(R.id.rcv_theme);

        levelIcons[0] = (ImageView) findView(R.id.iv_theme_l0);
        levelIcons[1] = (ImageView) findView(R.id.iv_theme_l1);
        levelIcons[2] = (ImageView) findView(R.id.iv_theme_l2);
        levelIcons[3] = (ImageView) findView(R.id.iv_theme_l3);
        levelIcons[4] = (ImageView) findView(R.id.iv_theme_l4);
    }

    @Override
    public void initListeners() {
        menuLayout.setOnClickListener(this);
    }

    @Override
    public void setupContent() {

        SoundPlayer.loadSounds(this, new int[]{R.raw.theme, R.raw.button_click});

        // Saved before any click changes the global index, so finishWithAnimation() can put it
        // back.
        originalThemeIndex = ThemeUtils.getCurrentThemeIndex();

        themeAdapter = new ThemeAdapter(context);
        themeAdapter.setSelectedPosition(ThemeUtils.getCurrentThemeIndex());
        themeAdapter.setItemClickCallback(this);
        themeAdapter.setItems(ThemeUtils.getThemes());

        themeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        themeList.setAdapter(themeAdapter);

        // Scales the short side minus twice the summed margins by the long/short ratio; e.g. short
        // 1080, long 1920, margins summing 100 px gives 880/1080*1920 = 1564 after truncation.
        int circleHeight = (int) ((float) (ScreenUtils.getShortSide(this) - (getResources().getDimensionPixelSize(R.dimen.dp_margin)
                + getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge)) * 2) / ScreenUtils.getShortSide(this) * ScreenUtils.getLongSide(this));

        // Runs from 1 to 0, so the first frame shows selectedTheme and the last shows the newly
        // current theme; AccelerateInterpolator makes the change speed up toward the end.
        colorAnimator = ValueAnimator.ofFloat(1, 0).setDuration(350L);
        colorAnimator.addUpdateListener(colorUpdateListener);
        colorAnimator.addListener(animationEndListener);
        colorAnimator.setInterpolator(new AccelerateInterpolator());

        // Initial colors come straight from the current theme with no blending, since
        // selectedTheme is still null at this point.
        setStatusBarColor(getResources().getColor(ThemeUtils.getThemeColor()));

        titleLayout.setBackgroundResource(ThemeUtils.getThemeTint());

        for (int i = 0; i < levelIcons.length; i ++) {
            levelIcons[i].setBackgroundResource(ThemeUtils.getLevelColor(i));
        }
    }

    @Override
    public void onViewReady() {

    }

    /**
     * Only menuLayout is registered with this listener, so any click here closes the screen.
     */
    @Override
    public void onClick(View view) {
        SoundPlayer.play(R.raw.button_click);
        finishWithAnimation();
    }

    @Override
    public void onItemClick(View view, Theme theme, int position) {

        SoundPlayer.play(R.raw.theme);

        // Read before setCurrentThemeIndex so selectedTheme holds the previously active theme,
        // which supplies the animation's start colors.
        selectedTheme = ThemeUtils.getThemes().get(ThemeUtils.getCurrentThemeIndex());

        // The global index changes before start() so the animator's end colors come from the
        // clicked theme.
        ThemeUtils.setCurrentThemeIndex(position);
        themeAdapter.setSelectedPosition(position);
        colorAnimator.start();

        broadcast("com.dalsavo.pomodorotechnique.reciever.ChangeThemeReceiver");
        broadcast("com.dalsavo.pomodorotechnique.reciever.RefreshListReceiver");
    }

    private void restoreOriginalTheme() {
        // Re-sends the same two broadcasts used on click and on revert so the restored index is
        // announced the same way.
        ThemeUtils.setCurrentThemeIndex(originalThemeIndex);

        broadcast("com.dalsavo.pomodorotechnique.reciever.ChangeThemeReceiver");
        broadcast("com.dalsavo.pomodorotechnique.reciever.RefreshListReceiver");
    }

    @Override
    public void finishWithAnimation() {
        // When expired, the last chosen theme is kept; otherwise the index from opening is
        // restored whatever was clicked.
        if (!AppData.isExpired()) {
            restoreOriginalTheme();
        }
        finish();
        // Called right after finish() to set the exit transition, sliding this screen out to the
        // right.
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }
}

/*
 * Runs a swipe-through guide where a ViewPager holds three inflated guide pages plus an empty
 * page, while indicator dots, a caption and an oversized splash image track the swipe.
 * onPageScrolled slides two dots toward each other's resting spots and, during a drag, rotates the
 * splash image and fades the screen on the last guide page. onPageScrollStateChanged snaps
 * everything back to rest when idle or animates it there when settling. selectedPage and
 * scrollState are shared between these callbacks, and dotPositions must be captured after the
 * first layout before any dot is moved.
 */
package com.dalsavo.pomodorotechnique.ui;

import android.animation.ObjectAnimator;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.adapter.GuidePagerAdapter;
import com.dalsavo.pomodorotechnique.util.ScreenUtils;

import java.util.ArrayList;

/**
 * There are three guide pages followed by a transparent fourth one, and selecting the fourth calls
 * finishWithAnimation. dotViews, dotPositions, pageIcons and guideTexts each hold exactly three entries, one
 * per guide page.
 */
public class GuideActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener {

    private ImageView splashImage;
    private ViewPager viewPager;
    private ImageView[] dotViews = new ImageView[3];
    /**
     * Resting x coordinates of the three dots, read once after the first layout; they stay 0 until
     * then.
     */
    private float[] dotPositions = new float[3];
    private TextView contentText;

    private int[] pageIcons = new int[]{
            R.mipmap.ic_guide_ico0,
            R.mipmap.ic_guide_ico1,
            R.mipmap.ic_guide_ico2
    };

    private int[] guideTexts = new int[]{
            R.string.guidetext0,
            R.string.guidetext1,
            R.string.guidetext2
    };

    /**
     * Updated only when scrolling goes idle, so during a swipe it still names the page the swipe
     * started from.
     */
    private int selectedPage = 0;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initData() {

    }


    @Override
    public void initViews() {
        splashImage = (ImageView)findView(R.id.iv_guide_splash);
        viewPager = (ViewPager)findView(R.id.vp_guide);
        contentText = (TextView)findView(R.id.tv_guide_content);
        dotViews[0] = (ImageView)findView(R.id.iv_guide_dot0);
        dotViews[1] = (ImageView)findView(R.id.iv_guide_dot1);
        dotViews[2] = (ImageView)findView(R.id.iv_guide_dot2);
    }

    @Override
    public void initListeners() {
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void setupContent() {
        rootLayout.setBackgroundResource(R.color.red);
        //扩大图片至全屏
        float scale = (float)(Math.sqrt((ScreenUtils.getLongSide(this) / 2 * ScreenUtils.getLongSide(this) / 2
                + ScreenUtils.getShortSide(this) / 2 * ScreenUtils.getShortSide(this) / 2)) / 1301.0);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(2602 * scale), (int)(2602 * scale));
        splashImage.setLayoutParams(layoutParams);
        // Centers the image on the screen; with the 1080x1920 example x = 540 - 1101 = -561.
        splashImage.setX(ScreenUtils.getShortSide(this) / 2 - layoutParams.width / 2);
        splashImage.setY(ScreenUtils.getLongSide(this) / 2 - layoutParams.height / 2);
        splashImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The centering is repeated once after the first layout pass, then the listener is
                // gone.
                splashImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                splashImage.setX(ScreenUtils.getShortSide(GuideActivity.this) / 2 - layoutParams.width / 2);
                splashImage.setY(ScreenUtils.getLongSide(GuideActivity.this) / 2 - layoutParams.height / 2);
            }
        });

        // Tags the splash image with the shared-element transition name "iv".
        ViewCompat.setTransitionName(splashImage, "iv");

        ArrayList<View> viewList = new ArrayList<>();
        for(int i = 0; i < 3; i++){
            View v = getLayoutInflater()
                    .inflate(R.layout.layout_guide, null);
            ImageView icon = (ImageView)v.findViewById(R.id.iv_guide_icon);
            icon.setBackgroundResource(pageIcons[i]);
            viewList.add(v);
        }
        // The blank page exists only to be swiped to; selecting it finishes the guide.
        View v = new View(context);
        v.setBackgroundResource(R.color.transparent);
        viewList.add(v);

        GuidePagerAdapter adapter = new GuidePagerAdapter(viewList);
        viewPager.setAdapter(adapter);

        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The dots have real x positions only after layout, which is why their resting
                // spots are read here rather than in initViews.
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                for(int i = 0; i < 3; i++){
                    dotPositions[i] = dotViews[i].getX();
                }
            }
        });
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Forward drag from the selected page: the two dots swap places as the offset goes 0 to 1;
        // e.g. resting x 100 and 140 at offset 0.5 both sit at 120.
        if(position == selectedPage && position < 2) {

            dotViews[position]
                    .setX(dotPositions[position] +
                            (dotPositions[position + 1] - dotPositions[position]) * positionOffset);
            dotViews[position + 1]
                    .setX(dotPositions[position + 1]
                            - (dotPositions[position + 1] - dotPositions[position]) * positionOffset);
        } else if(position < selectedPage){
            dotViews[selectedPage]
                    .setX(dotPositions[selectedPage]
                            - (dotPositions[selectedPage] - dotPositions[position])
                            * (1 - positionOffset));
            dotViews[position]
                    .setX(dotPositions[position]
                            + (dotPositions[selectedPage] - dotPositions[position])
                            * (1 - positionOffset));
        }

        // Rotation and fading follow the finger only while dragging; once released,
        // onPageScrollStateChanged animates them.
        if(scrollState == ViewPager.SCROLL_STATE_DRAGGING){
            if(position == 2){
                // Dragging from the last guide page toward the empty page fades the whole screen
                // out as the offset rises.
                rootLayout.setAlpha(1 - positionOffset);
            }
            // 10 degrees per page; e.g. halfway between pages 1 and 2 gives 15 degrees.
            splashImage.setRotation((position + positionOffset) * 10);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if(position == 3)
            finishWithAnimation();
        else contentText.setText(guideTexts[viewPager.getCurrentItem()]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if(state == ViewPager.SCROLL_STATE_IDLE){
            // Once idle the dots jump back to their resting spots and only the selected one shows
            // the selected icon.
            selectedPage = viewPager.getCurrentItem();
            for(int i = 0; i < 3; i++) {
                dotViews[i].setX(dotPositions[i]);
                if(i == selectedPage)
                    dotViews[i].setBackgroundResource(R.mipmap.ic_dot_sel);
                else dotViews[i].setBackgroundResource(R.mipmap.ic_dot);
            }
        }
        if(state == ViewPager.SCROLL_STATE_SETTLING){
            // If the swipe settles back on page 2, the fade from dragging is undone over 250 ms.
            if(viewPager.getCurrentItem() == 2)
                ObjectAnimator.ofFloat(rootLayout, "alpha",
                        rootLayout.getAlpha(), 1).setDuration(250).start();
            // The splash rotation settles to 10 degrees per page of the item being settled on.
            ObjectAnimator.ofFloat(splashImage, "rotation", splashImage.getRotation(), 10 * viewPager.getCurrentItem())
            .setDuration(250).start();
        }
    }
}

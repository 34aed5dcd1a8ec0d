/*
 * Draws up to four concentric ring bands, each filled clockwise from the top to its fraction of a
 * full turn, with round dots marking the start and end of the fill. setPercents stores the
 * fractions and counts the non-negative entries. When the given progress is about zero, it also
 * runs a 600 ms animator that drives progress from 0 to 1 and redraws on each step. onDraw eases
 * progress with a DecelerateInterpolator before turning it into sweep angles, so the fill speeds
 * up and then settles.
 */
package com.dalsavo.pomodorotechnique.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dalsavo.pomodorotechnique.theme.ThemeUtils;

public class ChartCircleView extends View {

    private Paint paint;
    /**
     * Fraction of a full turn per ring, index 0 being the outermost band; a value of 0.25 fills a
     * quarter circle.
     */
    private float[] percents;
    /**
     * Rings with index below this count are drawn filled with end dots; the rest show only a faint
     * track and a start dot.
     */
    private int count;
    /**
     * Animation fraction from 0 to 1, set by the animator or directly through setValue and
     * setPercents.
     */
    private float progress;
    private Context context;
    private DecelerateInterpolator interpolator=new DecelerateInterpolator();

    private ValueAnimator animator;

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();

            ChartCircleView.this.progress = value;
            ChartCircleView.this.invalidate();

        }
    };

    public ChartCircleView(Context context) {
        super(context);
        initPaint(context);
    }

    public ChartCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public ChartCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public ChartCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    private void initPaint(Context context){
        this.context=context;

        paint = new TextPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(getWidth()<=0||getHeight()<=0)return;
        // Example: width 280 gives totalRadius 140 - 20 = 120 and average 120 / 6 = 20, the width
        // of each band.
        int totalRadius = getWidth() / 2 - getWidth() / 14;
        // The division is between ints, so average is always a whole number, e.g. 125 / 6 gives
        // 20, not 20.83.
        double average = totalRadius / 6;

        for (int i = 0; i < 4; i++) {
            float startX = (float) (getWidth() / 2 - totalRadius + i * average);
            float startY = (float) (getHeight() / 2 - totalRadius + i * average);
            float endX = (float) (getWidth() / 2 + totalRadius - i * average);
            float endY = (float) (getHeight() / 2 + totalRadius - i * average);

            paint.setColor(Color.WHITE);
            // Each ring is drawn as a filled disk; painting it white first erases the inner part
            // of the previous, larger ring so that only a band of width average remains visible.
            canvas.drawArc(startX, startY, endX, endY, -90, 360, true, paint);

            paint.setColor(context.getResources().getColor(ThemeUtils.getRingColor(i)));
            // The faint track uses the ring's theme color at alpha 25. Rings after the first are
            // inset 2 px, which leaves a thin white gap between neighboring bands.
            paint.setAlpha(25);

            if(i==0){
                canvas.drawArc(startX, startY, endX, endY, -90, 360, true, paint);
            }else{
                canvas.drawArc(startX + 2, startY + 2, endX - 2, endY - 2, -90, 360, true, paint);
            }


            if (i < count) {
                paint.setAlpha(255);
                // Example: progress 1 and percents[i] 0.25 give a 90 degree sweep starting from
                // the top (-90).
                float showAngle=interpolator.getInterpolation(progress) * 360;
                canvas.drawArc(startX + 2, startY + 2, endX - 2, endY - 2, -90, showAngle * percents[i], true, paint);
                // The dot center lies on the middle of the band, e.g. ring 0 with totalRadius 120
                // and average 20 sits 120 - 10 - 2 = 108 px above the center. Its radius of
                // average / 2 rounds off the start of the fill.
                double averageY = getHeight() / 2 - (totalRadius - i * average - average / 2 - 2);
                canvas.drawCircle(getWidth() / 2, (float) averageY, (float) (average / 2), paint);

                // Converts the swept angle to radians and places the end dot at radius r: x = r
                // sin(angle) and y = center - r cos(angle). For example, 90 degrees at r = 108
                // puts it 108 px right of center.
                float startEndX = (float) ((totalRadius - i * average - average / 2 - 2) * Math.sin(interpolator.getInterpolation(progress) * 360 * percents[i] * Math.PI / 180));
                float startEndY = (float) ((totalRadius - i * average - average / 2 - 2) * Math.cos(interpolator.getInterpolation(progress) * 360 * percents[i] * Math.PI / 180));

                canvas.drawCircle(getWidth() / 2 + startEndX, getHeight() / 2 - startEndY, (float) (average / 2), paint);

            } else {
                // An unfilled ring still gets a start dot at the top of its band, but without the
                // 2 px inset used for filled rings.
                canvas.drawCircle(getWidth() / 2, (float) (getHeight() / 2 - (totalRadius - i * average - average / 2)), (float) (average / 2), paint);
            }

        }

        paint.setColor(Color.WHITE);
        // A last white disk of radius totalRadius - 4 * average covers the pie centers left by the
        // four rings, e.g. 120 - 80 = 40 px in the example.
        canvas.drawArc((float) (getWidth() / 2 - totalRadius + 4 * average), (float) (getHeight() / 2 - totalRadius + 4 * average), (float) (getWidth() / 2 + totalRadius - 4 * average), (float) (getHeight() / 2 + totalRadius - 4 * average), -90, 360, true, paint);

    }


    /**
     * Jumps straight to the given progress without animation.
     */
    public void setValue(float progress){
        this.progress=progress;

        invalidate();
    }


    /**
     * Returns the stored array itself, so writes to it affect the next draw.
     */
    public float[] getPrecents() {
        return percents;
    }

    public void setPercents(float[] percents,float progress) {
        this.percents = percents;
        this.progress=progress;

        // Counts every non-negative entry wherever it appears; a null array gives 0, so nothing is
        // drawn as filled.
        count=0;
        if(percents!=null){
            for(int i=0;i<percents.length;i++){
                if(percents[i]>=0){
                    count++;
                }
            }
        }

        invalidate();

        // The animator is built once and reused by later calls.
        if(animator==null){
            animator=ValueAnimator.ofFloat(0f,1f).setDuration(600);
            animator.setInterpolator(new AccelerateInterpolator());

            animator.addUpdateListener(updateListener);
        }

        // Only a progress of about zero starts the animation; passing 1 shows the final state at
        // once.
        if(progress<=0.00001f)animator.start();

    }


}

/*
 * Draws a grid of 8 horizontal and 7 vertical lines and one smoothed curve per data set, with
 * point j of each set at x = j * width / 7 and a height proportional to its time. setData finds
 * the largest time, derives maxTime, marks scale for recomputation and restarts an 800 ms
 * animation of progress from 0 to 1. onDraw works in three stages: it draws the grid up to the
 * revealed width and all curves in full. It then paints white over everything right of the eased
 * progress and redraws the grid there. The grid therefore always spans the full view while the
 * curves appear from left to right.
 */
package com.dalsavo.pomodorotechnique.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.entity.Statistic;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;

import java.util.ArrayList;

public class ChartLineView extends View {

    private Paint paint;

    private Context context;

    private ArrayList<ArrayList<Statistic>> dataSets;

    private float progress;

    /**
     * Seven hours in milliseconds until setData runs; setData replaces it with a value in seconds.
     */
    private long maxTime=7*60*60*1000;
    /**
     * Pixels per second of time. A value below zero means it must be recomputed in onDraw, where
     * the height is known; setData sets it to -1.
     */
    private double scale;
    private DecelerateInterpolator interpolator=new DecelerateInterpolator();


    private ValueAnimator animator;

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();

            ChartLineView.this.progress = value;
            ChartLineView.this.invalidate();

        }
    };

    public ChartLineView(Context context) {
        super(context);
        initPaint(context);
    }

    public ChartLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public ChartLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public ChartLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    private void initPaint(Context context){
        this.context=context;

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // The background is filled before the size check, so even an empty view paints white.
        canvas.drawRect(0,0,getWidth(),getHeight(), paint);

        if(getWidth()<=0||getHeight()<=0)return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(getResources().getColor(R.color.text_color_light));

        // Seven columns put point 0 at the left edge and point 7 at the right edge.
        float widthDelta=getWidth()/7f;
        // Y coordinate of the baseline where a time of zero is drawn; values rise upward from
        // here.
        float heightDelta=getHeight()-getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_large);


        float startDelta;
        // Spacing of the 8 horizontal lines from the top margin down to the baseline, e.g.
        // heightDelta 400 and top margin 50 give lines every 50 px from y = 50 to y = 400.
        float endDelta=(heightDelta-getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt))/7f;

        for(int i=0;i<8;i++){
            startDelta=i* endDelta +getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt);

            // Horizontal lines are drawn only across the revealed width here; the part to the
            // right is drawn after the white mask.
            canvas.drawLine(0,startDelta,interpolator.getInterpolation(progress)*getWidth(), i* endDelta +getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt), paint);
        }

        for(int i=0;i<8;i++){
            if(i==0||i==8)continue;
            if(i*widthDelta>interpolator.getInterpolation(progress)*getWidth())break;
            // x grows with i, so the loop breaks at the first column past the revealed width; that
            // column and later ones are drawn after the mask.
            canvas.drawLine(widthDelta*i,0,widthDelta*i,heightDelta, paint);
        }

        if(dataSets!=null&&dataSets.size()>0){

            if(scale<0){
                // maxTime is 14/13 of the peak, so the peak rises 13/14 of the usable height. For
                // example, a usable height of 700 px and a peak of 13000 s give maxTime 14000 and
                // scale 0.05, which puts the peak 650 px above the baseline.
                scale=(heightDelta-getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt))/(double) maxTime;
            }
            // Sets are drawn in reverse, so set 0 is painted last and stays on top where curves
            // cross.
            for(int i=dataSets.size()-1;i>=0;i--){
                ArrayList<Statistic> list=dataSets.get(i);

                paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dp_view_margin_micro));
                paint.setStyle(Paint.Style.STROKE);
                // The color comes from the tag of the first entry, so every list must be
                // non-empty.
                paint.setColor(getResources().getColor(ThemeUtils.getTagColor((int)dataSets.get(i).get(0).getTag().getId()-1)));

                Path path = new Path();
                // getTime() is integral, so dividing by 1000 truncates to whole seconds before
                // scaling.
                path.moveTo(0, (float)(heightDelta-(list.get(0).getTime()/1000)*scale));
                float lastX=-1;
                float lastY=-1;
                float lastMiddleX=getHeight()+getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_large)*5/4-getResources().getDimensionPixelSize(R.dimen.dp_view_margin_micro);

                // Finds the last non-zero entry so that trailing zeros are not drawn, e.g. times
                // ending in 5, 0, 0 stop the curve at the 5. An all-zero list leaves -1, and
                // nothing is drawn for that set.
                int lastPosition=list.size()-1;
                while(lastPosition>=0){
                    if(list.get(lastPosition).getTime()!=0){
                        break;
                    }
                    lastPosition--;
                }

                if(lastPosition==0)lastPosition=1;//防止1个点无法出现的情况
                if(lastPosition>0){

                    for(int j=1;j<=lastPosition;j++){
                        if(j==1&&j==lastPosition){//只有一个点
                            // The control point sits half a column in at the first point's height,
                            // so the curve leaves point 0 flat.
                            path.quadTo(widthDelta/2,(float)(heightDelta-(list.get(j-1).getTime()/1000)*scale),(widthDelta*j),(float)(heightDelta-(list.get(j).getTime()/1000)*scale));
                        }else if(j==lastPosition){
                            // The final segment bends using the outgoing control point saved from
                            // the previous interior point.
                            path.quadTo(lastX,lastY,(widthDelta*j),(float)(heightDelta-(list.get(j).getTime()/1000)*scale));
                        }else{
                            // Interior point j: the midpoints of the segments to j-1 and to j+1
                            // are found first. middleCount is the length of the left segment over
                            // the sum of both lengths, and the point that fraction of the way
                            // between the two midpoints is the base. Shifting both midpoints by
                            // (point j - base) gives control points on a tangent through point j.
                            // With equal segment lengths, middleCount is 0.5.
                            float middleStartX=j*widthDelta-(1.0f/2.0f)*widthDelta;
                            float middleStartY=(float)(heightDelta-(((list.get(j).getTime()+list.get(j-1).getTime())/2.0f)/1000)*scale);
                            float middleEndX=j*widthDelta+(1.0f/2.0f)*widthDelta;
                            float middleEndY=(float)(heightDelta-(((list.get(j).getTime()+list.get(j+1).getTime())/2.0f)/1000)*scale);
                            float middleDelta=(float)Math.sqrt(widthDelta*widthDelta+(list.get(j).getTime()/1000*scale-list.get(j-1).getTime()/1000*scale)*(list.get(j).getTime()/1000*scale-list.get(j-1).getTime()/1000*scale));
                            float middleCount=middleDelta/(middleDelta+(float)Math.sqrt(widthDelta*widthDelta+(list.get(j).getTime()/1000*scale-list.get(j+1).getTime()/1000*scale)*(list.get(j).getTime()/1000*scale-list.get(j+1).getTime()/1000*scale)));
                            float middleBaseX=middleStartX+(middleEndX-middleStartX)*middleCount;
                            float middleBaseY=middleStartY+(middleEndY-middleStartY)*middleCount;

                            float middleItemStartX=j*widthDelta+middleStartX-middleBaseX;
                            float middleItemStartY=(float)(heightDelta-(list.get(j).getTime()/1000)*scale+middleStartY-middleBaseY);
                            float middleItemEndX=j*widthDelta+middleEndX-middleBaseX;
                            float middleItemEndY=(float)(middleEndY+(heightDelta-(list.get(j).getTime()/1000)*scale)-middleBaseY);

                            if(lastX==-1){
                                // The first interior point has no earlier outgoing control point,
                                // so a quadratic curve using only its incoming control is drawn
                                // from point 0.
                                path.quadTo(middleItemStartX,middleItemStartY,(widthDelta*j),(float)(heightDelta-(list.get(j).getTime()/1000)*scale));
                                lastX=middleItemEndX;
                                lastY=middleItemEndY;
                            }else{
                                if(list.get(j).getTime()==0&&list.get(j-1).getTime()==0){
                                    // When both ends of the segment are zero, a straight line is
                                    // drawn along the baseline instead of a cubic.
                                    path.lineTo(widthDelta*j,(float)(heightDelta-(list.get(j).getTime()/1000)*scale));
                                }else{
                                    // Joins the previous point's outgoing control to this point's
                                    // incoming control, so the slope is continuous through each
                                    // interior point.
                                    path.cubicTo(lastX,lastY,middleItemStartX,middleItemStartY,widthDelta*j,(float)(heightDelta-(list.get(j).getTime()/1000)*scale));
                                }


                                lastX=middleItemEndX;
                                lastY=middleItemEndY;
                            }
                        }
                    }

                    canvas.drawPath(path, paint);


                    paint.setStrokeWidth(0);
                    paint.setStyle(Paint.Style.FILL);
                    // End marker: a dot in the set's color, then a white dot at the same center
                    // sized by dp_view_margin_micro.
                    canvas.drawCircle(lastPosition*widthDelta,(float)(heightDelta-(list.get(lastPosition).getTime()/1000)*scale),getResources().getDimensionPixelSize(R.dimen.dp_view_margin_small_micro),paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(lastPosition*widthDelta,(float)(heightDelta-(list.get(lastPosition).getTime()/1000)*scale),getResources().getDimensionPixelSize(R.dimen.dp_view_margin_micro),paint);
                }

            }

        }

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        // Hides every curve right of the revealed x; the grid lines beneath are drawn again by the
        // loops that follow.
        canvas.drawRect(interpolator.getInterpolation(progress)*getWidth(),0,getWidth(),getHeight(), paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(getResources().getColor(R.color.text_color_light));
        for(int i=0;i<8;i++){
            canvas.drawLine(interpolator.getInterpolation(progress)*getWidth(),i* endDelta +getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt),getWidth(), i* endDelta +getResources().getDimensionPixelSize(R.dimen.dp_statistic_lineviewmt), paint);
        }

        for(int i=0;i<8;i++){
            if(i==0||i==8)continue;
            // Only the columns at or past the revealed width are redrawn, which complements the
            // earlier loop.
            if(i*widthDelta<interpolator.getInterpolation(progress)*getWidth())continue;
            canvas.drawLine(widthDelta*i,0,widthDelta*i,heightDelta, paint);
        }

    }

    /**
     * Sets the reveal fraction directly without animating.
     */
    public void setValue(float progress){
        this.progress=progress;
        invalidate();
    }

    /**
     * dataSets is iterated without a null check, so it must not be null; times are in
     * milliseconds.
     */
    public void setData(ArrayList<ArrayList<Statistic>> dataSets, float progress) {
        this.dataSets = dataSets;
        this.progress=progress;
        maxTime=0;
        for(ArrayList<Statistic> statistics:dataSets){
            for(Statistic s:statistics){
                long time=s.getTime();
                if(time>maxTime)maxTime=time;
            }
        }
        // Example: a peak of 3,900,000 ms becomes 3900 s, then 3900 / 13.0 * 14 = 4200.
        maxTime=(long)(maxTime/1000/13.0*14);
        // Forces onDraw to rebuild the pixel scale from the new maxTime.
        scale=-1;

        invalidate();

        if(animator==null){
            animator=ValueAnimator.ofFloat(0f,1f).setDuration(800);
            animator.setInterpolator(new AccelerateInterpolator());

            animator.addUpdateListener(updateListener);
        }

        // Unlike ChartCircleView, the reveal animation restarts on every call, whatever progress
        // was passed.
        animator.start();


    }


    /**
     * Value in seconds after setData has run, in milliseconds before that.
     */
    public long getMaxTime(){
        return maxTime;
    }


}

/*
 * Draws a timer face for the shared current program: background, program name, up to three stars,
 * a progress sector, a centre circle with the time and small labels. bind sets the static state
 * (program, bind time, startTime, pause flag) that TimeTicker advances and draw reads, so bind
 * must run before the first draw. The sector is drawn in an offscreen layer, and the name and
 * stars are then drawn again with SRC_IN, so only the parts over the sector take the second
 * colours. Every instance registers with TimeTicker on construction and must call unregister so
 * the ticker can stop. Text widths and heights are cached in static fields shared by all
 * instances.
 */
package com.dalsavo.pomodorotechnique.widget.timeview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dalsavo.pomodorotechnique.GApplication;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.util.ScreenUtils;
import com.dalsavo.pomodorotechnique.widget.MyTextView;

import java.util.HashMap;

@SuppressLint("NewApi")
public class TimeView extends View{
	/**
	 * The four colours are set by bind, from the program level normally or from the lock palette
	 * when locked.
	 */
	private int arcColor;
	private int bgColor;
	private int textColor;
	private int centerColor;
	/**
	 * When true, draw paints only the background.
	 */
	private boolean mIsfinish=false;
	/**
	 * Creation time in milliseconds, used by TimeTicker.removeView to find this view.
	 */
	private long tid;
	private TextPaint textPaint;
	// 扇形的半径
	private float arcRadius = 0;
	/**
	 * These defaults are overwritten from string resources by every init, and being static, the
	 * last constructed view's context wins.
	 */
	private static String hourLabel="HOUR";
	private static String addUpLabel="ADD UP";
	private static String finishedLabel="FINISHED";
	private static String pomodoroLabel="POMODORO";
	private static String workingLabel="WORKING";
	private static String restInLabel="REST IN";
	private static String skipLabel="SKIP";
	private static String countdownLabel="COUNTDOWN";
	private static String continueLabel="CONTINUE";

	/**
	 * Text widths keyed by the string itself, plus "00:00" for the time. Entries are never
	 * refreshed, so clearTextCache must run when labels or text sizes change.
	 */
	private static HashMap<String, Integer> textBoundsCache=new HashMap<String, Integer>();
	//一些标签的高度缓存
	private static int captionHeight=0;//TimeView中文字caption的高度
	private static int titleHeight=0;//TimeView中文字title的高度
	private static int labelHeight=0;//TimeView中文字down label的高度
	private static int spareHeight=0;//TimeView小时下面空余的高度

	/**
	 * Fade factor from 0 to 1. It sets the label alpha and the blend ratio between colour pairs.
	 */
	private float alpha=1;
	/**
	 * The star bitmaps and canvases exist only after bind with a pomodoro program, and drawStar
	 * dereferences them.
	 */
	private Bitmap starBitmap;
	private Bitmap starLayerBitmap;
	private Bitmap maskBitmap;
	private Canvas starCanvas;
	private Canvas maskCanvas;
	private static Program mCurrentProgram;
	/**
	 * Time of the last unlocked bind in milliseconds. TimeTicker holds the clock for 2 s after it.
	 */
	private static long setTime = 0;
	/**
	 * Seconds counted by TimeTicker since the last unlocked bind.
	 */
	private static float startTime = 0;
	private long preLastMinuiteTime=0;
	private long last_timestamp=-1;
	/**
	 * Short screen side minus two large margins, used as the wrap width for the program name.
	 */
	private int contentWidth;//文本的最大显示宽度

	private OnStopListener stopListener;
	private OnButtonClickListener buttonClickListener;
	private OnLastMinuteListener lastMinuteListener;
	/**
	 * Static, so one pause state covers all views and the ticker.
	 */
	private static boolean mPause = false;

	public void setOnStopListener(OnStopListener stopListener) {
		this.stopListener = stopListener;
	}

	// 时间停止的监听
	public interface OnStopListener {
		public void onTimeStop();
	}

	// 最后一分钟的监听
	public interface OnLastMinuteListener {
		public void onLastMinute();
	}

	// 按钮点击的监听者
	public interface OnButtonClickListener {
	}
	
	public long getTid() {
		return tid;
	}
	public void setIsfinish(boolean isfinish) {
		this.mIsfinish = isfinish;
		this.invalidate();
	}

	public TimeView(Context context) {
		super(context);
		init(context);
	}

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TimeView(Context context, AttributeSet attrs, int defStyleAttr,
					int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
	
	private void init(Context context) {
		bgColor=Color.WHITE;
		this.tid=System.currentTimeMillis();
		textPaint=new TextPaint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setTypeface(MyTextView.getTypeface(1));
		contentWidth=ScreenUtils.getShortSide(this.getContext())-GApplication.instance.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge)*2;
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// getInstance may create and start a new ticker thread here.
		TimeTicker.getInstance().addView(this);

		hourLabel=context.getString(R.string.hour_upcase);
		addUpLabel=context.getString(R.string.addup);
		finishedLabel=context.getString(R.string.finish_upcase);
		pomodoroLabel=context.getString(R.string.pomodoro);
		workingLabel=context.getString(R.string.working);
		restInLabel=context.getString(R.string.restin);
		skipLabel=context.getString(R.string.jumpover);
		countdownLabel=context.getString(R.string.countdown_up);
		continueLabel=context.getString(R.string.continue_upcase);
	}
	//清理缓存的文本
	public static void clearTextCache(){
		textBoundsCache.clear();
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(bgColor);
		super.draw(canvas);
		// The size check comes after the background fill, so an unmeasured or finished view still
		// shows its colour.
		if (getWidth() <= 0 || getHeight() <= 0 || mIsfinish == true) {
			return;
		}
		// First pass: name and stars in a blend of background and white, at 0.7 of the fade.
		drawStarsAndName(bgColor, Color.WHITE, false, canvas, this.textPaint);

		// 先绘制底层
		int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
				Canvas.ALL_SAVE_FLAG);
		TextPaint paint = new TextPaint();
		paint.setTypeface(MyTextView.getTypeface(1));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setDither(true);

		if (mCurrentProgram.getType() == Program.TYPE_POMODORO) {
			paint.setColor(arcColor);
			// The radius is height times √2, and the oval spans from -(r-w) to r, which centres it
			// on the view. For example, h=400 gives r≈565.7.
			arcRadius = (float) Math.sqrt(getHeight() * getHeight() + getHeight()
					* getHeight());

			// 绘制底部扇形
			float fixTime=mCurrentProgram.getNowType()== Program.NOWTYPE_REST? AppData.getBreakDuration() : AppData.getWorkDuration();
			// Progress through the current phase. For example, 750 of 1500 s gives 180°. An exact
			// 360° is drawn as 0, so the sector vanishes at the end.
			float sweepAngle = mCurrentProgram.getNowTime() / fixTime * 360;
			canvas.drawArc(-(arcRadius - getWidth()), -(arcRadius - getHeight()),
					arcRadius, arcRadius, -90, sweepAngle == 360 ? 0 : sweepAngle, true, paint);
		} else if (mCurrentProgram.getType() == Program.TYPE_BYO) {
			paint.setColor(arcColor);
			arcRadius = (float) Math.sqrt(getHeight() * getHeight() + getHeight()
					* getHeight());
			// 绘制底部扇形
			float sweepAngle = (mCurrentProgram.getNowTime()>mCurrentProgram.getDownTime()? mCurrentProgram.getDownTime() : mCurrentProgram.getNowTime()) / mCurrentProgram.getDownTime() * 360;
			canvas.drawArc(-(arcRadius - getWidth()), -(arcRadius - getHeight()),
					arcRadius, arcRadius, -90, sweepAngle == 360 ? 0 : sweepAngle, true, paint);
		} else {
			paint.setColor(arcColor);
			arcRadius = (float) Math.sqrt(getHeight() * getHeight() + getHeight()
					* getHeight());

			// 绘制底部扇形
			float startSec=startTime%3600;//秒数中去掉小时后的秒
			float sweepAngle = startSec/ 3600 * 360;
			canvas.drawArc(-(arcRadius - getWidth()), -(arcRadius - getHeight()),
					arcRadius, arcRadius, -90, sweepAngle == 360 ? 0 : sweepAngle, true, paint);
		}

		// 上层图形
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Second pass: SRC_IN keeps only the pixels over the sector, so the name and stars change
		// colour where it covers them.
		drawStarsAndName(arcColor, bgColor, true, canvas, paint);

		// 绘制中间
		canvas.restoreToCount(layerId);
		textPaint.setColor(centerColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(MyTextView.getTypeface(2));
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 4,
				textPaint);

		if (mCurrentProgram.getType() == Program.TYPE_POMODORO) {
			// Remaining time as mm:ss. For example, 1500 − 100.4 = 1399.6 gives 23 and 19, so
			// "23:19".
			String timeStr=mCurrentProgram.getNowType()== Program.NOWTYPE_REST? String.format("%02d:%02d",
					(int) ((AppData.getBreakDuration() - mCurrentProgram.getNowTime()) / 60),
					(int) ((AppData.getBreakDuration() - mCurrentProgram.getNowTime()) % 60))
					: String.format("%02d:%02d",
					(int) ((AppData.getWorkDuration() - mCurrentProgram.getNowTime()) / 60),
					(int) ((AppData.getWorkDuration() - mCurrentProgram.getNowTime()) % 60));
			drawTime(canvas, timeStr);
			// The alpha is set after drawTime because its setColor resets alpha, so only the
			// labels fade.
			textPaint.setAlpha((int) (255 * alpha));
			drawTopLabel(canvas, pomodoroLabel);
			if (mCurrentProgram.getNowType() == Program.NOWTYPE_DOING) {
				drawBottomLabel(canvas, workingLabel,false);
			} else {
				drawBottomLabel(canvas, restInLabel,false);
			}

		} else if (mCurrentProgram.getType() == Program.TYPE_BYO) {
			// Remaining time is floored at 0. For example, 3725 s gives hours 1 and the rest 125,
			// so "02:05" above a "1 HOUR" label.
			int remain=(int) (mCurrentProgram.getDownTime() - mCurrentProgram.getNowTime());
			if(remain<0){
				remain=0;
			}
			int countdown_h= remain/ 3600;
			int countdown_m= remain% 3600;
			drawTime(canvas,String.format("%02d:%02d",countdown_m/ 60,countdown_m% 60));
			textPaint.setAlpha((int) (255 * alpha));
			drawTopLabel(canvas, countdownLabel);
			if(countdown_h>0){
				//小时数字
				textPaint.setAlpha((int) (255 * alpha));
				drawBottomLabel(canvas, countdown_h+"",true);
			}
		} else if (mCurrentProgram.getType() == Program.TYPE_ADD) {
			// Elapsed time splits the same way. For example, nowTime 3725.5 gives hours 1 and
			// "02:05".
			int add_h=((int) (mCurrentProgram.getNowTime()/ 3600.0f));
			int add_m=((int) mCurrentProgram.getNowTime() % 3600);
			drawTime(canvas, String.format("%02d:%02d",add_m/ 60,add_m%60));
			textPaint.setAlpha((int) (255 * alpha));
			drawTopLabel(canvas,addUpLabel);
			if(add_h>0){
			//小时数字
			textPaint.setAlpha((int) (255 * alpha));
			// 1000 hours or more show in thousands, so 1500 becomes "1.5k ". drawBottomLabel then
			// adds a space and the hour label.
			drawBottomLabel(canvas,(add_h>=1000? add_h/1000f+"k":add_h)+" ",true);
			}
		}
	}

	// alpha为0时显示为fronColor；alpha为1时显示为backColor
	private void drawStarsAndName(int fronColor, int backColor, boolean isTop,
								  Canvas canvas, TextPaint paint) {
		// Sets the member textPaint's typeface even though drawing uses the passed paint. In the
		// first pass those are the same object.
		this.textPaint.setTypeface(MyTextView.getTypeface(1));
		canvas.save();
		paint.setStyle(Paint.Style.FILL);
		// isTop uses the full fade and the first pass uses 0.7 of it. In both, a fade of 0 gives
		// fronColor.
		paint.setColor(blendColor(fronColor, backColor, (isTop ? alpha
				: (float) 0.7 * alpha)));
		paint.setTextSize(GApplication.instance.getResources().getDimensionPixelSize(R.dimen.sp_body));
		// The name wraps within contentWidth, centred, and is drawn offset by the large margin on
		// both axes.
		StaticLayout textLayout = new StaticLayout(mCurrentProgram.getName(),
				paint, contentWidth, Layout.Alignment.ALIGN_CENTER, 1.f, 0, true);
		canvas.translate(GApplication.instance.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge),
				GApplication.instance.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge));
		textLayout.draw(canvas);
		canvas.restore();
		this.textPaint.setTypeface(MyTextView.getTypeface(0));
		// 绘制星星
		if (mCurrentProgram.getType() == Program.TYPE_POMODORO
				&& mCurrentProgram.getNowStar() > 0) {
			// Midway between the bottom of the centre circle (h/2 + w/4) and the bottom of the
			// view less the op height, raised by one star height so the stars sit above that
			// point.
			float y = getHeight() / 2
					+ getWidth() / 4
					+ (getHeight() / 2 - getWidth() / 4 - GApplication.instance.getResources()
					.getDimensionPixelSize(R.dimen.dp_op_height)) / 2 - starBitmap.getHeight();
			// One star is centred and two sit a medium margin apart about the centre. Any count of
			// three or more draws three.
			if (mCurrentProgram.getNowStar() == 1) {
				// 绘制一个星星
				float nX = getWidth()/ 2 - starBitmap.getWidth()/ 2;
				drawStar(fronColor, backColor, nX, y, isTop, paint, canvas);
			} else if (mCurrentProgram.getNowStar() == 2) {
				// 绘制两个星星
				float nX = getWidth()/ 2 - starBitmap.getWidth() -
						GApplication.instance.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_s)/ 2;
				drawStar(fronColor, backColor, nX, y, isTop, paint, canvas);
				nX = getWidth()/ 2 +
						GApplication.instance.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_s)/ 2;
				drawStar(fronColor, backColor, nX, y, isTop, paint, canvas);
			} else {
				float nX = getWidth()/ 2 -starBitmap.getWidth()/ 2 * 3
						-GApplication.instance.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_s);
				drawStar(fronColor, backColor, nX, y, isTop, paint, canvas);
				nX = getWidth()/ 2 - starBitmap.getWidth()/ 2;
				drawStar(fronColor, backColor, nX, y, isTop, paint, canvas);
				nX = getWidth()/ 2 + starBitmap.getWidth()/ 2
						+GApplication.instance.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_medium_s);
				drawStar(fronColor, backColor, nX, y, isTop, paint, canvas);
			}
		}
	}

	/**
	 * The time is always drawn bold at the display size with textColor, which resets the paint's
	 * alpha.
	 */
	private void drawTime(Canvas canvas,String time){
		textPaint.setColor(textColor);
		textPaint.setTextSize(GApplication.instance.getResources()
				.getDimensionPixelSize(R.dimen.sp_display2));
		textPaint.setFakeBoldText(true);
		//绘制文本长度
		int titleLength=0;
		// The first time string measured fixes the width under "00:00" and titleHeight. All later
		// times reuse them, so the text never shifts as digits change, and the labels rely on
		// titleHeight being set here first.
		if(textBoundsCache.get("00:00")==null||titleHeight==0){
			Rect bound = new Rect();
			textPaint.getTextBounds(time, 0, time.length(), bound);
			titleLength=bound.width();
			textBoundsCache.put("00:00", titleLength);//记住所有标签的长度
			titleHeight=bound.height();//记住中间title的高度
		}else{
			titleLength=textBoundsCache.get("00:00");
		}
		// Centred on the cached width, shifted 5 px left, with the baseline half a text height
		// below centre.
		canvas.drawText(time,getWidth()/2-titleLength/2-5,
				getHeight() / 2 + titleHeight / 2,textPaint);
	}
	//中间上方的标签
	private void drawTopLabel(Canvas canvas,String text){
		textPaint.setTypeface(MyTextView.getTypeface(1));
		textPaint.setTextSize(GApplication.instance.getResources()
				.getDimensionPixelSize(R.dimen.sp_caption));
		textPaint.setFakeBoldText(false);
		//绘制文本长度
		int length=0;
		// captionHeight is shared by all labels and is re-measured whenever a new label text is
		// cached.
		if(textBoundsCache.get(text)==null||captionHeight==0){
			Rect bound = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bound);
			length=bound.width();
			textBoundsCache.put(text, length);//记住所有标签的长度
			captionHeight=bound.height();//记住中间caption的高度
		}else{
			length=textBoundsCache.get(text);
		}
		//获取高度
		float height=getHeight() / 2 - titleHeight/2- (getWidth()/4-titleHeight/2)/2 + captionHeight/2+ 7*ScreenUtils.getDensity(this.getContext());
		canvas.drawText(text,getWidth()/2-length/2,height,textPaint);
	}
	//中间下方的标签
	private void drawBottomLabel(Canvas canvas,String text,boolean isHour){
		textPaint.setTypeface(MyTextView.getTypeface(1));
		textPaint.setTextSize(GApplication.instance.getResources()
				.getDimensionPixelSize(R.dimen.sp_caption));
		textPaint.setFakeBoldText(false);
		//绘制文本长度
		int hlength=0;
		// Only the hour label's width and height are cached here. The text itself is measured on
		// every call.
		if(textBoundsCache.get(hourLabel)==null||labelHeight==0){
			Rect hbound = new Rect();
			textPaint.getTextBounds(hourLabel, 0, hourLabel.length(), hbound);
			hlength=hbound.width();
			textBoundsCache.put(hourLabel, hlength);//记住hour标签的长度
			labelHeight=hbound.height();//记住下方标签hour的高度
		}else{
			hlength=textBoundsCache.get(hourLabel);
		}
		if (isHour){
			float tlength=hlength+textPaint.measureText(text);
			// This mirrors the top label: midway below the time text, raised by half the label
			// height.
			canvas.drawText(text+" "+hourLabel,getWidth()/2-tlength/2,getHeight() / 2 + titleHeight/2 + (getWidth()/4-titleHeight/2)/2 -labelHeight/2,textPaint);
		}else{
			float tlength=textPaint.measureText(text);
			canvas.drawText(text,getWidth()/2-tlength/2,getHeight() / 2 + titleHeight/2 + (getWidth()/4-titleHeight/2)/2 -labelHeight/2,textPaint);
		}
	}

	/**
	 * Linear blend per channel with alpha forced to opaque. Ratio 0 gives color1 and 1 gives
	 * color2. For example, red channels 200 and 100 at 0.7 give 130.
	 */
	private int blendColor(int color1, int color2, float ratio) {
		int r1 = Color.red(color1);
		int r2 = Color.red(color2);
		int g1 = Color.green(color1);
		int g2 = Color.green(color2);
		int b1 = Color.blue(color1);
		int b2 = Color.blue(color2);
		return (0xff << 24) + ((int) (r1 + (r2 - r1) * ratio) << 16)
				+ ((int) (g1 + (g2 - g1) * ratio) << 8)
				+ (int) (b1 + (b2 - b1) * ratio);
	}

	private void drawStar(int fronColor, int backColor, float x, float y,
						  boolean isTop, Paint paint, Canvas canvas) {
		Paint pt = new Paint();
		pt.setStyle(Paint.Style.FILL);
		pt.setAntiAlias(true);
		pt.setDither(true);
		if (!isTop) {
			// First pass: the star is tinted by drawing it over a fronColor fill at the fade
			// alpha.
			starCanvas.drawColor(fronColor);

			pt.setAlpha((int) (255 * alpha));
			starCanvas.drawBitmap(starBitmap, 0, 0, pt);
			canvas.drawBitmap(starLayerBitmap, x, y, paint);
		} else {
			// 先buffer一层，然后按mask转成布尔图片
			maskCanvas.drawColor(Color.GREEN);
			maskCanvas.drawBitmap(starBitmap, 0, 0, pt);
			int width = maskBitmap.getWidth();
			int height = maskBitmap.getHeight();
			int setColor = blendColor(fronColor, backColor, alpha);
			for (int py = 0; py < height; ++py) {
				for (int px = 0; px < width; ++px) {
					int c = maskBitmap.getPixel(px, py);
					if (c == Color.WHITE)
						maskBitmap.setPixel(px, py, setColor);
					else
						maskBitmap.setPixel(px, py, fronColor);
				}
			}
			canvas.drawBitmap(maskBitmap, x, y, paint);
		}
	}
	
	public void unregister(){
		// Removing the last view stops TimeTicker.
		TimeTicker.getInstance().removeView(this);
	}
	
	public static long getSetTime() {
		return setTime;
	}

	public static float getStartTime() {
		return startTime;
	}

	public static void setStartTime(float startTime) {
		TimeView.startTime = startTime;
	}

	public void bind(Program program,boolean lock){
		// An unlocked bind makes this program the shared current one and resets the bind time,
		// startTime, pause and finish flags. A locked bind only recolours with the lock palette
		// and keeps the current program and its time.
		if(lock==false) {
			this.mCurrentProgram = program;
			TimeView.setTime = System.currentTimeMillis();
			TimeView.startTime = 0;
			this.bgColor = GApplication.instance.getResources().getColor(
					program.getLevelColor());
			this.arcColor = GApplication.instance.getResources().getColor(
					R.color.line_light);
			this.textColor = GApplication.instance.getResources().getColor(
					R.color.text_color);
			this.centerColor = Color.WHITE;
			TimeView.mPause = false;
			this.mIsfinish = false;
		}else{
			this.bgColor = GApplication.instance.getResources().getColor(
					R.color.lockworkbg);
			this.arcColor = GApplication.instance.getResources().getColor(
					R.color.lockworkcircle);
			this.textColor = GApplication.instance.getResources().getColor(
					R.color.text_color_white);
			this.centerColor=GApplication.instance.getResources().getColor(
					R.color.lockworkcircle);
		}

		// Star bitmaps are rebuilt on every pomodoro bind, locked or not. An unlocked bind also
		// restarts time and stars at 0.
		if (program.getType() == Program.TYPE_POMODORO) {
			starBitmap = ((BitmapDrawable)GApplication.instance.getResources()
					.getDrawable(R.mipmap.ic_star)).getBitmap();
			starLayerBitmap = Bitmap.createBitmap(starBitmap.getWidth(),
					starBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			maskBitmap = Bitmap.createBitmap(starBitmap.getWidth(),
					starBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			starCanvas = new Canvas(starLayerBitmap);
			maskCanvas = new Canvas(maskBitmap);

			if(lock==false) {
				program.setNowTime(0);
				program.setNowStar(0);
			}
		} else if (program.getType() == Program.TYPE_ADD) {
			if(lock==false) {
				// Count-up programs resume from their stored work time instead of 0.
				program.setNowTime(program.getUseTimeWork());
			}
		} else {
			if(lock==false) {
				program.setNowTime(0);
			}
		}
		
		// A fade of 0 makes the labels transparent and the blends fully fronColor until setmAlpha
		// raises it.
		this.alpha=0;
		invalidate();
	}

	public static Program getProgram() {
		return mCurrentProgram;
	}

	public float getmAlpha() {
		return alpha;
	}

	public void setmAlpha(float alpha) {
		this.alpha = alpha;
		invalidate();
	}

	public long getPreLastMinuiteTime() {
		return preLastMinuiteTime;
	}

	public void setPreLastMinuiteTime(long preLastMinuiteTime) {
		this.preLastMinuiteTime = preLastMinuiteTime;
	}

	/**
	 * @return the bgColor
	 */
	public int getBgColor() {
		return bgColor;
	}

	/**
	 * @param bgColor
	 *            the bgColor to set
	 */
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public OnStopListener getOnStopListener() {
		return stopListener;
	}

	public OnButtonClickListener getOnButtonClickListener() {
		return buttonClickListener;
	}

	public void setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	public OnLastMinuteListener getOnLastMinuteListener() {
		return lastMinuteListener;
	}

	public void setOnLastMinuteListener(OnLastMinuteListener lastMinuteListener) {
		this.lastMinuteListener = lastMinuteListener;
	}

	public static boolean isPause() {
		return mPause;
	}

	public void setPause(boolean pause) {
		// Writes the static flag, so pausing any one view pauses every view and the ticker.
		this.mPause = pause;
	}
}

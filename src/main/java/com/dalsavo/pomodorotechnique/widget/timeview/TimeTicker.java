/*
 * Runs one background thread that moves the shared program's clock forward and, for each
 * registered TimeView, redraws it, broadcasts the remaining or elapsed time and fires its
 * last-minute and stop listeners. TimeView constructors register through getInstance().addView,
 * and TimeView.unregister removes them. Removing the last view stops the loop and clears the
 * singleton, so the next getInstance starts a fresh thread. The program, pause flag, bind time and
 * startTime are static fields of TimeView that both classes read and write.
 */
package com.dalsavo.pomodorotechnique.widget.timeview;

import android.content.Intent;

import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.util.DateUtils;
import com.dalsavo.pomodorotechnique.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class TimeTicker extends Thread{
	/**
	 * A copy-on-write list lets the UI thread add or remove views while the loop iterates. The
	 * for-each walks a snapshot, so it never throws ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<TimeView> views;
	private static TimeTicker instance=null;
	/**
	 * Volatile so that the false written by removeView on another thread is seen by the loop.
	 */
	private volatile boolean running=true;
	/**
	 * A single Intent is reused for every broadcast, so each broadcast removes its text extra
	 * before putting a fresh one.
	 */
	private Intent broadcastIntent=new Intent("com.dalsavo.pomodorotechnique.reciever.NotificationWorkReceiver");
	
	private TimeTicker() {
		views=new CopyOnWriteArrayList<TimeView>();
	}

	public static TimeTicker getInstance(){
		// A Thread cannot be restarted, so a stopped ticker is dropped and a new one is created
		// and started below.
		if(instance!=null&&!instance.isRunning()){
			instance=null;
			Logger.logInfo("test_thread","getInstance1"+Thread.currentThread().toString());
		}
		if(instance==null){
			synchronized (TimeTicker.class) {
				if(instance==null){
					instance=new TimeTicker();
					instance.start(); 
					Logger.logInfo("test_thread","getInstance2"+Thread.currentThread().toString());
				}
			}
		}
		return instance;
	}
	
	public void addView(TimeView tView){
		views.add(tView);
	}
	
	/**
	 * Views are matched by tid, their creation time in milliseconds, not by reference, and only
	 * the first match is removed.
	 */
	public void removeView(TimeView tView){
		for (int i =0; i < views.size(); i++) {
			if(views.get(i).getTid()==tView.getTid()){
				views.remove(i);
				break;
			}
		}
		// With no views left, the loop exits after its current tick and getInstance will build a
		// new ticker.
		if(views.size()==0){
			this.running=false;
			instance=null;
		}
	}
	
	public boolean isRunning() {
		return running;
	}
	@Override
	public void run() {
		super.run();
		Logger.logInfo("test_thread","start---"+Thread.currentThread().toString());
		long last_timestamp=0;
		while(running){
			try {
				// The loop ticks about every 50 ms. Time does not accumulate while paused.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The program is null until some TimeView is bound, and the loop idles until then.
			final Program program=TimeView.getProgram();
			if(program==null){
				continue;
			}
			// The whole-second value before this tick is compared after the update, so the
			// broadcast fires only when the seconds digit changes. For example, 12.98 to 13.03
			// goes from 12 to 13.
			long oldNowTime=(long)program.getNowTime();
			// Nothing advances during the first 2 s after bind or while paused. The first step adds
			// a fixed 0.05 s, and later steps add the real gap since the last tick.
			if(!TimeView.isPause()&&System.currentTimeMillis()-TimeView.getSetTime()>2000){
				if (last_timestamp==0) 
				{
					program.setNowTime(program.getNowTime()+0.05f);
					TimeView.setStartTime(TimeView.getStartTime()+0.05f);
				}
				else {
					// For example, a 55 ms gap adds 0.055 s to both nowTime and startTime.
					// startTime drives the hour arc of non-pomodoro, non-countdown views.
					program.setNowTime(program.getNowTime()+((System.currentTimeMillis()-last_timestamp)/1000.0f));
					TimeView.setStartTime(TimeView.getStartTime()+((System.currentTimeMillis()-last_timestamp)/1000.0f));
				}
			}
			// This is updated on every tick, including the hold and the pause, so neither is added
			// afterwards.
			last_timestamp=System.currentTimeMillis();
			// While paused, nothing is redrawn, broadcast or checked against the listeners.
			if(!TimeView.isPause()) {
				for (final TimeView view : views) {
					// Views that have not been laid out yet are skipped.
					if(view.getWidth()<=0||view.getHeight()<=0){
						continue;
					}
					// postInvalidate is used because this is not the UI thread.
					view.postInvalidate();
					if (oldNowTime!=(long)program.getNowTime()) {
						// The Runnable runs later on the view's UI thread and reads the program
						// then, so it may see a newer nowTime than this tick did.
						view.post(new Runnable() {
							
							@Override
							public void run() {
								broadcastIntent.removeExtra("013");
								if(program.getType()==Program.TYPE_POMODORO){
									if(program.getNowType()==Program.NOWTYPE_REST){
										//休息时间
										broadcastIntent.putExtra("013", DateUtils.formatSeconds(
												(int)(AppData.getBreakDuration()-program.getNowTime()), "mm:ss"));
									}else{
										//工作时间
										broadcastIntent.putExtra("013", DateUtils.formatSeconds(
												(int)(AppData.getWorkDuration()-program.getNowTime()), "mm:ss"));
									}
								}else if(program.getType()==Program.TYPE_BYO){
									// The hour prefix is remaining seconds divided by 3600 as two
									// digits. For example, 3700 s left gives "01".
									broadcastIntent.putExtra("013",String.format("%02d",(int)(program.getDownTime()-program.getNowTime())/3600)+":"+DateUtils.formatSeconds(
											(int)(program.getDownTime()-program.getNowTime()), "mm:ss"));
								}else{
									// Other program types count up, so the hour prefix comes from
									// elapsed nowTime.
									broadcastIntent.putExtra("013",String.format("%02d",(int)(program.getNowTime()/3600f))+":"+DateUtils.formatSeconds(
											(int)(program.getNowTime()), "mm:ss"));
								}
								view.getContext().sendBroadcast(broadcastIntent);
							}
						});
					}
					Logger.logInfo("test","dt:"+program.getDownTime()+" nt:"+program.getNowTime()+" sp:"+(System.currentTimeMillis()-view.getPreLastMinuiteTime())+" dn:"+ (program.getDownTime()-program.getNowTime()));
					// preLastMinuiteTime limits the callback to once per 60 s per view. It starts
					// at 0, so the first one can fire at once.
					if (view.getOnLastMinuteListener()!=null&&System.currentTimeMillis()-view.getPreLastMinuiteTime()>60*1000) {
						// Work phase inside its last minute. With a work duration of 1500 s, this
						// fires from nowTime 1440 onward.
						if (program.getType()==Program.TYPE_POMODORO&&program.getNowType()==Program.NOWTYPE_DOING&&program.getNowTime()>=AppData.getWorkDuration()-60) {
							view.getOnLastMinuteListener().onLastMinute();
							view.setPreLastMinuiteTime(System.currentTimeMillis());
						} else if(program.getType()==Program.TYPE_BYO&&program.getDownTime()>60&&program.getDownTime()-program.getNowTime()<=60){
							Logger.logInfo("test","asdasdasd");
							view.getOnLastMinuteListener().onLastMinute();
							view.setPreLastMinuiteTime(System.currentTimeMillis());
						}
					}
					// The end-of-phase checks run only when a stop listener is set.
					if(program.getType()==Program.TYPE_POMODORO&&view.getOnStopListener()!=null){
						if(program.getNowType()==Program.NOWTYPE_DOING&&program.getNowTime()>=AppData.getWorkDuration()){
							// nowTime is clamped to the limit before onTimeStop so the display reads
							// 00:00. A finished work phase does not pause, so onTimeStop repeats each
							// tick unless the listener changes the program.
							program.setNowTime(AppData.getWorkDuration());
							view.getOnStopListener().onTimeStop();
						}else if(program.getNowType()==Program.NOWTYPE_REST&&program.getNowTime()>=AppData.getBreakDuration()){
							// The rest phase is clamped, then pauses through the static flag,
							// which halts ticking for every view before the listener runs.
							program.setNowTime(AppData.getBreakDuration());
							view.setPause(true);
							view.getOnStopListener().onTimeStop();
						}else if(program.getNowType()==Program.NOWTYPE_LONGREST&&program.getNowTime()>=AppData.getWorkDuration()){
							// The long-rest phase ends at the work-duration value, not the break
							// duration.
							program.setNowTime(AppData.getWorkDuration());
							view.setPause(true);
							view.getOnStopListener().onTimeStop();
						}
					}else if(program.getType()==Program.TYPE_BYO&&view.getOnStopListener()!=null){
						if(program.getNowTime()>=program.getDownTime()){
							// A countdown ends at downTime, is clamped and paused, and then
							// notifies.
							program.setNowTime(program.getDownTime());
							view.setPause(true);
							view.getOnStopListener().onTimeStop();
						}
					}
				}
			}
		}
		Logger.logInfo("test_thread",running+"--end---"+Thread.currentThread().toString());
	}
}

package com.dalsavo.pomodorotechnique.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {
	/**
	 * 存储正在播放的音频流id，用于停止播放
	 */
	private static HashMap<Integer, Integer> streamIdMap;
	/**
	 * Maps each raw resource id to the sample id SoundPool returned for it. play and stop are
	 * keyed by the resource id.
	 */
	private static HashMap<Integer, Integer> soundIdMap;
	
	private static SoundPool soundPool;
	
	/**
	 * 声音资源载入
	 * @param soundIds 音频资源id
	 */
	public static void loadSounds(Context context, int... soundIds) {
		// The pool and both maps are created once, by the first call. Before that call, play and
		// stop throw NullPointerException.
		if (soundPool == null) {
			AudioAttributes aa = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
				   .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				   .setLegacyStreamType(AudioManager.STREAM_MUSIC)
				   .build();
			SoundPool.Builder sb = new SoundPool.Builder();
			soundPool = sb.setAudioAttributes(aa).setMaxStreams(10).build();
			soundIdMap = new HashMap<Integer, Integer>();
			streamIdMap = new HashMap<Integer, Integer>();
		}
		
		for (int i = 0; i < soundIds.length; i++) {
			int soundId = soundPool.load(context, soundIds[i], 1);
			soundIdMap.put(soundIds[i], soundId);
		}
		
		// Each call replaces the previous load listener, which only logs the outcome.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				Logger.logInfo("test", "sampleId:" + sampleId + " status:" + status);
			}
		});
	}
	
	public static void play(int soundId) {
		playWithVolume(soundId, 0.9f, 0);
	}
	
	/**
	 * 播放音频
	 * @param soundId 要播放的音频id
	 * @param volume 音量
	 * @param loop 循环次数
	 */
	public static void playWithVolume(int soundId, float volume, int loop) {
		// The soundId must have been passed to loadSounds first, or unboxing the missing map entry
		// throws. In SoundPool, loop 0 plays once and -1 repeats until stopped.
		int streamId = soundPool.play(soundIdMap.get(soundId), volume, volume, 1, loop, 1f);
		// Only the newest stream per sound is kept. An earlier overlapping play of the same sound
		// cannot be stopped through stopSounds.
		streamIdMap.put(soundId, streamId);
	}
	
	/**
	 * 停止播放音频(根据音频ID)
	 */
	public static void stopSounds(int... soundIds) {
		for (int i = 0; i < soundIds.length; i++) {
			if (streamIdMap.containsKey(soundIds[i])) {
				soundPool.stop(streamIdMap.get(soundIds[i]));
				streamIdMap.remove(soundIds[i]);
			}
		}
	}
	
	public static class PlayTask implements Runnable {
		private int soundId;
		
		public PlayTask(int soundId) {
			this.soundId = soundId;
		}
		
		@Override
		public void run() {
			SoundPlayer.play(soundId);
		}
		
	}
	
}

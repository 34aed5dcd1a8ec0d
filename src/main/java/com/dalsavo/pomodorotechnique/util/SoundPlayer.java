/*
 * Plays short sounds through one static SoundPool. loadSounds must run first: on first use it
 * creates the pool and maps, and it records each resource id's sample id. play looks up that
 * sample and remembers the returned stream id per resource, which stopSounds uses to stop it.
 */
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
	 * Maps resource id to the SoundPool sample id returned by load.
	 */
	private static HashMap<Integer, Integer> soundIdMap;
	
	private static SoundPool soundPool;
	
	/**
	 * 声音资源载入
	 * @param resIds 音频资源id
	 */
	public static void loadSounds(Context context, int... resIds) {
		if (soundPool == null) {
			AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
				   .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				   .setLegacyStreamType(AudioManager.STREAM_MUSIC)
				   .build();
			soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(10).build();
			soundIdMap = new HashMap<Integer, Integer>();
			streamIdMap = new HashMap<Integer, Integer>();
		}
		
		for (int i = 0; i < resIds.length; i++) {
			// load works asynchronously, so a sound played before its load completes may not be
			// heard.
			int soundId = soundPool.load(context, resIds[i], 1);
			soundIdMap.put(resIds[i], soundId);
		}
		
		// The listener is replaced on each call and only logs the status.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				Logger.logInfo("test", "sampleId:" + sampleId + " status:" + status);
			}
		});
	}
	
	public static void play(int resId) {
		playWithVolume(resId, 0.9f, 0);
	}
	
	/**
	 * 播放音频
	 * @param resId 要播放的音频id
	 * @param volume 音量
	 * @param loop 循环次数
	 */
	public static void playWithVolume(int resId, float volume, int loop) {
		// The resId must have been passed to loadSounds first, or unboxing the missing map entry
		// throws. In SoundPool, loop 0 plays once and -1 repeats until stopped.
		int streamId = soundPool.play(soundIdMap.get(resId), volume, volume, 1, loop, 1f);
		// A new play of the same resource overwrites the stored stream id, so stopSounds stops
		// only the latest stream.
		streamIdMap.put(resId, streamId);
	}
	
	/**
	 * 停止播放音频(根据音频ID)
	 */
	public static void stopSounds(int... resIds) {
		for (int i = 0; i < resIds.length; i++) {
			if (streamIdMap.containsKey(resIds[i])) {
				soundPool.stop(streamIdMap.get(resIds[i]));
				streamIdMap.remove(resIds[i]);
			}
		}
	}
	
	public static class PlayTask implements Runnable {
		private int resId;
		
		public PlayTask(int resId) {
			this.resId = resId;
		}
		
		@Override
		public void run() {
			SoundPlayer.play(resId);
		}
		
	}
	
}

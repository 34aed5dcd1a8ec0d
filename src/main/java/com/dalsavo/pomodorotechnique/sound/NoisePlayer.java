/*
 * Plays several looping sounds at once, each a Track keyed by its resource id with its own volume
 * and MediaPlayer. setVolume only records a track; play, playAll or startTrack create a fresh
 * player from the resource and start it looping, and stopTrack stops and releases it. A volume
 * change reaches a playing track only through applyVolume or setVolumeAndApply. remove and clear
 * stop players before dropping tracks.
 */
package com.dalsavo.pomodorotechnique.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.dalsavo.pomodorotechnique.util.Logger;

import java.util.HashMap;

public class NoisePlayer {

    /**
     * player is null whenever the track is not playing.
     */
    public static class Track {
        public int resId;// 声音资源
        public float volume;// 当前比例值
        public MediaPlayer player;// 播放器
    }

    private Context context;
    private HashMap<Integer, Track> tracks = new HashMap<Integer, Track>();

    public NoisePlayer(Context context) {
        this.context = context;
    }

    /**
     * 设置声音
     */
    public void setVolume(int resId, float volume) {
        Track track;
        // An existing track keeps its player, so its new volume is heard only after applyVolume or
        // a restart.
        if (tracks.containsKey(resId)) {
            // 已存在
            track = tracks.get(resId);
            track.volume = (volume);
        } else {
            // 不存在
            track = new Track();
            track.resId = (resId);
            track.volume = (volume);
        }
        tracks.put(resId, track);
    }

    /**
     * 删除一个声音
     */
    public void remove(int resId) {
        Track t = tracks.remove(resId);
        if (t != null) {
            stopTrack(t);
        }
    }

    /**
     * 清除所有声音
     */
    public void clear() {
        stopAll();
        tracks.clear();
    }

    /**
     * 设置声音并立即应用
     */
    public void setVolumeAndApply(int resId, float volume) {
        setVolume(resId, volume);
        applyVolume(tracks.get(resId));
    }

    /**
     * 播放所有的轨道
     */
    public void playAll() {
        for (Integer resId : tracks.keySet()) {
            play(resId);
        }
    }

    /**
     * 播放某个声音
     */
    public void play(int resId) {
        if (tracks.containsKey(resId)) {
            startTrack(tracks.get(resId));
        }
    }

    /**
     * 播放此声音
     */
    public void startTrack(Track track) {
        // Stopping first releases any previous player, so calling this on a playing track restarts
        // it rather than leaving two players running.
        stopTrack(track);
        track.player = MediaPlayer.create(context, track.resId);
        // The volume is used as both left and right gain; Android's MediaPlayer takes values from
        // 0.0 to 1.0.
        track.player.setVolume(track.volume, track.volume);
        track.player.setLooping(true);
        track.player.start();
        Logger.logInfo("test", "vv:" + track.volume);
    }

    /**
     * 停止所有声音
     */
    public void stopAll() {
        for (Integer resId : tracks.keySet()) {
            stop(resId);
        }
    }

    /**
     * 停止某个声音
     */
    public void stop(int resId) {
        if (tracks.containsKey(resId)) {
            stopTrack(tracks.get(resId));
        }
    }

    /**
     * 停止此声音
     */
    public void stopTrack(Track track) {
        // Setting the player to null after release marks the track as stopped, so later stops do
        // nothing.
        if (track.player != null) {
            track.player.stop();
            track.player.release();
            track.player = null;
        }
    }

    /**
     * 改变音量
     */
    public void applyVolume(Track track) {
        Log.i("test", "v1:" + track.volume);
        if (track.player != null) {
            track.player.setVolume(track.volume, track.volume);
        }
    }

    /**
     * 获取轨道数量
     */
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }
}

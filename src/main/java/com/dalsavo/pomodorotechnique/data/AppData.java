/*
 * Keeps process-wide app state in static fields, each built on first access: the in-memory program
 * lists, fixed catalogs of tags, alert rings, noise rings and noise presets, and settings backed
 * by PrefsUtils. Each settings getter reads its preference key once, while its field still holds
 * the sentinel (-1, null or empty), and then serves the cached value. Each setter updates the
 * field and writes the preference at once, so a later getter skips the read. getRingIndex depends
 * on getRings for its range check, and getNoise uses the first entry of getDefaultNoises as its
 * fallback.
 */
package com.dalsavo.pomodorotechnique.data;

import android.text.TextUtils;
import android.util.Base64;

import com.dalsavo.pomodorotechnique.GApplication;
import com.dalsavo.pomodorotechnique.R;
import com.dalsavo.pomodorotechnique.entity.Noise;
import com.dalsavo.pomodorotechnique.entity.Program;
import com.dalsavo.pomodorotechnique.entity.Ring;
import com.dalsavo.pomodorotechnique.entity.Tag;
import com.dalsavo.pomodorotechnique.util.DateUtils;
import com.dalsavo.pomodorotechnique.util.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class AppData {
    /**
     * General-purpose map, created empty on the first getCache call and shared by every caller for
     * the rest of the process.
     */
    private static HashMap<String, Object> cache = null;
    private static ArrayList<Program> programsMain = null;
    private static ArrayList<Program> programsArchived = null;
    private static ArrayList<Tag> tags = null;
    /**
     * -1 means "not yet loaded". The same sentinel is used by ringIndex, workDuration and
     * breakDuration.
     */
    private static int mode = -1;
    private static int ringIndex = -1;
    private static ArrayList<Ring> rings = null;
    private static ArrayList<Ring> noiseRings = null;
    private static ArrayList<Noise> defaultNoises = null;
    private static Noise selectedNoise = null;
    /**
     * Held decoded in memory but stored Base64-encoded under key "007".
     */
    private static String expiryDate = null;
    private static int workDuration = -1;
    private static int breakDuration = -1;
    private static String deviceId = null;

    public static HashMap<String, Object> getCache() {
        if (cache == null) {
            cache = new HashMap<>();
        }
        return cache;
    }

    /**
     * A type of 0 selects the main list, and any other value, such as 1 or -1, selects the
     * archived list. Both lists are shared instances, so changes a caller makes are seen
     * everywhere.
     */
    public static ArrayList<Program> getPrograms(int type) {
        if (type == 0) {
            if (programsMain == null) {
                programsMain = new ArrayList<Program>();
            }
            return programsMain;
        } else {
            if (programsArchived == null) {
                programsArchived = new ArrayList<Program>();
            }
            return programsArchived;
        }
    }

    /**
     * Builds the ten tags once, in this order. The first argument runs from 1 to 10 and the other
     * two from 0 to 9.
     */
    public static ArrayList<Tag> getTags() {
        if (tags == null) {
            tags = new ArrayList<>();
            tags.add(new Tag(1L, 0, 0));
            tags.add(new Tag(2L, 1, 1));
            tags.add(new Tag(3L, 2, 2));
            tags.add(new Tag(4L, 3, 3));
            tags.add(new Tag(5L, 4, 4));
            tags.add(new Tag(6L, 5, 5));
            tags.add(new Tag(7L, 6, 6));
            tags.add(new Tag(8L, 7, 7));
            tags.add(new Tag(9L, 8, 8));
            tags.add(new Tag(10L, 9, 9));
        }
        return tags;
    }

    public static int getMode() {
        if (mode == -1) {
            // Falls back to 0 when key "006" has never been saved.
            mode = PrefsUtils.getInt2(GApplication.instance, "006", 0);
        }
        return mode;
    }

    public static void setMode(int mode) {
        AppData.mode = mode;
        PrefsUtils.saveInt(GApplication.instance, "006", AppData.mode);
    }

    public static int getRingIndex() {
        if (ringIndex == -1) {
            ringIndex = PrefsUtils.getInt2(GApplication.instance, "005", 0);
        }
        // Clamps a stored index that no longer fits the ring list. With five rings, a stored 7
        // returns 0. The clamped value is cached but not written back to preferences.
        if (ringIndex < 0 || ringIndex >= getRings().size()) {
            ringIndex = 0;
        }
        return ringIndex;
    }

    public static void setRingIndex(int index) {
        ringIndex = index;
        PrefsUtils.saveInt(GApplication.instance, "005", ringIndex);
    }

    public static Noise getNoise() {
        if (selectedNoise == null) {
            // Loads the saved Noise object from key "026". If nothing was saved, the fallback
            // below runs.
            selectedNoise = (Noise) PrefsUtils.loadObject(GApplication.instance, "026");
        }
        if (selectedNoise == null) {
            // Copies the first preset (ring 101 at 70 and ring 102 at 30) into a new Noise with id
            // -1. This copy stays in memory only until setNoise saves a choice.
            selectedNoise = new Noise(-1);
            for (int rid : getDefaultNoises().get(0).getRids()) {
                selectedNoise.addRing(rid, getDefaultNoises().get(0).getValues().get(rid));
            }
        }
        return selectedNoise;
    }

    public static void setNoise(Noise noise) {
        selectedNoise = noise;
        PrefsUtils.saveObject(GApplication.instance, "026", selectedNoise);
    }

    /**
     * List position is the index that getRingIndex and setRingIndex store. Reordering these
     * entries changes which sound a saved index selects.
     */
    public static ArrayList<Ring> getRings() {
        if (rings == null) {
            rings = new ArrayList<>();
            rings.add(new Ring(0, R.string.ring0, R.raw.notice_default));
            rings.add(new Ring(1, R.string.ring4, R.raw.notice_alert));
            rings.add(new Ring(2, R.string.ring1, R.raw.notice_harp));
            rings.add(new Ring(3, R.string.ring2, R.raw.notice_ladder));
            rings.add(new Ring(4, R.string.ring3, R.raw.notice_leap));
        }
        return rings;
    }


    /**
     * Ids 101 to 114 are the ring ids that the presets in getDefaultNoises refer to.
     */
    public static ArrayList<Ring> getNoiseRings() {
        if (noiseRings == null) {
            noiseRings = new ArrayList<>();
            noiseRings.add(new Ring(101, R.string.noise1, R.raw.noise_thunder));
            noiseRings.add(new Ring(102, R.string.noise2, R.raw.noise_rain));
            noiseRings.add(new Ring(103, R.string.noise3, R.raw.noise_frog));
            noiseRings.add(new Ring(104, R.string.noise4, R.raw.noise_rain2));
            noiseRings.add(new Ring(105, R.string.noise5, R.raw.noise_waterdrop));
            noiseRings.add(new Ring(106, R.string.noise6, R.raw.noise_insect));
            noiseRings.add(new Ring(107, R.string.noise7, R.raw.noise_night));
            noiseRings.add(new Ring(108, R.string.noise8, R.raw.noise_wave));
            noiseRings.add(new Ring(109, R.string.noise9, R.raw.noise_wind));
            noiseRings.add(new Ring(110, R.string.noise10, R.raw.noise_seagulls));
            noiseRings.add(new Ring(111, R.string.noise11, R.raw.noise_fire));
            noiseRings.add(new Ring(112, R.string.noise12, R.raw.noise_stream));
            noiseRings.add(new Ring(113, R.string.noise13, R.raw.noise_bird));
            noiseRings.add(new Ring(114, R.string.noise14, R.raw.noise_walkinsnow));
        }
        return noiseRings;
    }

    /**
     * Five presets, each mixing two noise rings with a number per ring. Ring 108 appears in both
     * the fourth and fifth presets.
     */
    public static ArrayList<Noise> getDefaultNoises() {
        if (defaultNoises == null) {
            defaultNoises = new ArrayList<>();
            Noise noise = new Noise(R.string.noisedef1);
            noise.addRing(101, 70);
            noise.addRing(102, 30);
            defaultNoises.add(noise);

            noise = new Noise(R.string.noisedef2);
            noise.addRing(104, 80);
            noise.addRing(103, 40);
            defaultNoises.add(noise);

            noise = new Noise(R.string.noisedef3);
            noise.addRing(106, 20);
            noise.addRing(107, 60);
            defaultNoises.add(noise);

            noise = new Noise(R.string.noisedef4);
            noise.addRing(108, 50);
            noise.addRing(109, 30);
            defaultNoises.add(noise);

            noise = new Noise(R.string.noisedef5);
            noise.addRing(110, 70);
            noise.addRing(108, 50);
            defaultNoises.add(noise);
        }
        return defaultNoises;
    }

    public static String getExpiryDate() {
        // Checks for null or empty rather than null, so an empty result is decoded again on every
        // call.
        if (TextUtils.isEmpty(expiryDate)) {
            expiryDate = new String(Base64.decode(
                    PrefsUtils.getString2(GApplication.instance, "007"), Base64.DEFAULT));
        }
        return expiryDate;
    }

    /**
     * Returns true when the parsed date from getExpiryDate lies after the current time.
     */
    public static boolean isExpired() {
        long _expiryDate = DateUtils.parseToMillis(getExpiryDate(), "yyyy-MM-dd");
        return _expiryDate > System.currentTimeMillis();
    }

    public static void setExpiryDate(String date) {
        expiryDate = date;
        // Encodes with the platform default charset. Base64.DEFAULT output ends in a line break,
        // which Base64.decode in getExpiryDate accepts.
        PrefsUtils.saveString(GApplication.instance, "007",
                Base64.encodeToString(expiryDate.getBytes(), Base64.DEFAULT));
    }

    public static int getWorkDuration() {
        if (workDuration == -1) {
            // Defaults to 1500 when key "022" is unset. getBreakDuration defaults to 300 in the
            // same way.
            workDuration = PrefsUtils.getInt2(GApplication.instance, "022", 1500);
        }
        return workDuration;
    }

    public static void setWorkDuration(int _workDuration) {
        workDuration = _workDuration;
        PrefsUtils.saveInt(GApplication.instance, "022", workDuration);
    }

    public static int getBreakDuration() {
        if (breakDuration == -1) {
            breakDuration = PrefsUtils.getInt2(GApplication.instance, "023", 300);
        }
        return breakDuration;
    }

    public static void setBreakDuration(int _breakDuration) {
        breakDuration = _breakDuration;
        PrefsUtils.saveInt(GApplication.instance, "023", breakDuration);
    }

    public static String getDeviceId() {
        if (deviceId == null) {
            deviceId = PrefsUtils.getString2(GApplication.instance, "011");
        }
        // Covers both a missing and an empty stored value. A new id is generated only then and
        // saved at once, so it stays the same across launches.
        if (TextUtils.isEmpty(deviceId)) {
            // Hex of the UUID's high 64 bits: up to 16 digits, without leading zeros.
            deviceId = Long.toHexString(UUID.randomUUID().getMostSignificantBits());
            PrefsUtils.saveString(GApplication.instance, "011", deviceId);
        }
        return deviceId;
    }
}

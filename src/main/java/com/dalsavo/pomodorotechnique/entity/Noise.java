/*
 * Describes a noise mix as a list of ring ids (rids), each paired with a volume value in a map
 * keyed by the same id. addRing appends to both collections together, and the getters create empty
 * ones on first use, so callers never get null from them. The static helpers look rings up in
 * AppData's shared noise ring list, and equalsValue compares two mixes by their ids and per-id
 * values.
 */
package com.dalsavo.pomodorotechnique.entity;

import com.dalsavo.pomodorotechnique.data.AppData;

import java.util.ArrayList;
import java.util.HashMap;

public class Noise extends BaseBean {

    private int name;// 名字
    private ArrayList<Integer> rids;// 声音
    private HashMap<Integer, Integer> values;// 声音

    public static final int STARTID = 101;

    public Noise(int name) {
        this.name = name;
    }

    public int getName() {
        return name;
    }

    public ArrayList<Integer> getRids() {
        if (rids == null) {
            rids = new ArrayList<Integer>();
        }
        return rids;
    }

    public void setRids(ArrayList<Integer> rids) {
        this.rids = rids;
    }

    public HashMap<Integer, Integer> getValues() {
        if (values == null) {
            values = new HashMap<>();
        }
        return values;
    }

    public void setValues(HashMap<Integer, Integer> values) {
        this.values = values;
    }

    /**
     * Adds rid to the list and stores its value in the map; adding the same rid twice lists it
     * twice but keeps only the latest value.
     */
    public void addRing(int rid, int value) {
        if (rids == null) {
            rids = new ArrayList<Integer>();
        }
        rids.add(rid);

        if (values == null) {
            values = new HashMap<>();
        }
        values.put(rid, value);
    }

    /**
     * Linear search of AppData's noise rings; returns null when no ring has the given id.
     */
    public static Ring getRing(int id) {
        ArrayList<Ring> rings = AppData.getNoiseRings();
        Ring ring = null;
        for (Ring r : rings) {
            if (r.getId() == id) {
                ring = r;
                break;
            }
        }

        return ring;
    }

    /**
     * Builds a mix with name -1 holding only the first noise ring at value 100, so the ring list
     * must not be empty.
     */
    public static Noise getNoneNoise() {
        Noise noise = new Noise(-1);
        ArrayList<Ring> rings = AppData.getNoiseRings();
        noise.addRing(rings.get(0).getId(), 100);
        return noise;
    }

    /**
     * @Description: 比较声音组成，个数，以及音量
     * @param: noise
     * @return: boolean
     */
    public boolean equalsValue(Noise noise) {
        // Sizes must match first; then each rid here must appear in the other mix with an equal
        // value. For example [1,2] with {1:50, 2:80} equals [2,1] with the same values, but not
        // when 2 maps to 70.
        if (getRids().size() == noise.getRids().size()) {
            for (int rid : getRids()) {
                boolean sameId = false;
                for (int nrid : noise.getRids()) {
                    if (rid == nrid) {
                        if (getValues().get(rid).intValue() == noise.getValues().get(nrid).intValue()) {
                            sameId = true;
                            break;
                        }
                    }
                }
                if (!sameId) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "Noise{" +
                "rids=" + rids +
                ", values=" + values +
                '}';
    }
}

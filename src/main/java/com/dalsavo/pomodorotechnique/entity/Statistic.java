/*
 * Pairs a tag with an accumulated time and orders such pairs by time, largest first. A static
 * cache hands out one shared zero-time entry per tag id.
 */
package com.dalsavo.pomodorotechnique.entity;

import java.util.HashMap;

public class Statistic extends BaseBean implements Comparable {
    private Tag tag;
    private long time;

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    private static HashMap<Long, Statistic> zeroStatistic;

    /**
     * Creates the map and the entry for a tag id on first request; later calls with that id return
     * the same instance, so setTime on it is seen by every holder.
     */
    public static Statistic getZeroStatistic(Tag tag) {
        if (zeroStatistic == null) {
            zeroStatistic = new HashMap<>();
        }
        if (!zeroStatistic.containsKey(tag.getId())) {
            Statistic statistic = new Statistic();
            statistic.setTime(0);
            statistic.setTag(tag);
            zeroStatistic.put(tag.getId(), statistic);
        }
        return zeroStatistic.get(tag.getId());
    }

    @Override
    public int compareTo(Object another) {
        int ret = 0;
        Statistic statistic = (Statistic) another;
        if (statistic.getTime() < this.time) {
            ret = -1;
        } else if (statistic.getTime() > this.time) {
            ret = 1;
        }
        return ret;
    }
}

/*
 * Holds one recorded session: its start and end times, its date string, the program it belongs to
 * (id, name and priority level) and a tag id. getTag turns t_id into a Tag object by scanning
 * AppData.getTags and keeps the match in the tag field for later calls.
 */
package com.dalsavo.pomodorotechnique.entity;

import com.dalsavo.pomodorotechnique.data.AppData;

/**
 * One row of history_t: a work session of a program, dated yyyy-MM-dd by its start.
 */
public class History extends BaseBean {

    private long id;

    private String date;// yyyy-MM-dd

    /**
     * AchievementActivity treats end_time minus start_time as a duration in milliseconds.
     */
    private long end_time;

    private long start_time;

    private long p_id;// 计划id

    private String p_name;// 计划名称

    private int p_level;// 计划优先等级

    private long t_id;// 标签ID

    private Tag tag;

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getP_id() {
        return p_id;
    }

    public void setP_id(long p_id) {
        this.p_id = p_id;
    }

    public String getP_name() {
        return p_name;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    public int getP_level() {
        return p_level;
    }

    public void setP_level(int p_level) {
        this.p_level = p_level;
    }

    public long getT_id() {
        return t_id;
    }

    public void setT_id(long t_id) {
        this.t_id = t_id;
    }

    public Tag getTag() {
        // Resolved lazily from t_id, as Program does from tagId.
        if (tag == null) {
            // The loop variable shadows the field, hence this.tag and this.t_id. The loop does not
            // stop at a match, so if two tags share the id the last one wins. If none matches, tag
            // stays null and the next call scans again.
            for (Tag tag : AppData.getTags()) {
                if (tag.getId() == this.t_id) {
                    this.tag = tag;
                }
            }
        }
        return tag;
    }
}

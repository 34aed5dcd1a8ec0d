/*
 * Groups one program's histories under a period label with a total time; getHistories creates the
 * list on first call, so callers add rows through it and it never returns null.
 */
package com.dalsavo.pomodorotechnique.entity;

import java.util.ArrayList;

/**
 * The histories of one program within one period (day, week or month), labelled by dateText.
 */
public class HistoryTag extends BaseBean {

    private String dateText;

    private long pid;// 计划id

    private String pname;// 计划名称

    private ArrayList<History> histories;

    private long time;// 总时间(ms)

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public ArrayList<History> getHistories() {
        if (histories == null) {
            histories = new ArrayList<>();
        }
        return histories;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Compares only the period labels, not pid or histories; throws NullPointerException when this
     * tag's dateText was never set, while a null label on the other tag just gives false.
     */
    public boolean equalsDate(HistoryTag other) {
        return dateText.equals(other.getDateText());
    }
}

package com.dalsavo.pomodorotechnique.entity;

import com.dalsavo.pomodorotechnique.data.AppData;
import com.dalsavo.pomodorotechnique.theme.ThemeUtils;

import java.util.ArrayList;

public class Program extends BaseBean {

    private long id;// 计划id

    private String name;// 计划名称

    private int type;// 计划类型

    private int state;// 计划状态(todo-历史)

    private int level;// 计划优先等级(颜色)

    private int completeNum;// 完成次数

    private int completeUnitNum;// 完成单位数量

    private long useTime;// 总时间

    private long useTimeWork;// 在工作中度过的时间

    private long useTimeRest;// 在休息中度过的时间

    private long downTime;// 预设时间

    private int todoNum;

    private long lastUpdateTime;// 上一次修改时间

    private long tagId;// 标签ID

    private float nowTime;

    private int nowStar;

    private int nowType;

    /**
     * Filled by getTag from tagId; setTagId does not clear it.
     */
    private Tag tag;

    /**
     * Values for type.
     */
    public static final int TYPE_POMODORO = 0;

    public static final int TYPE_ADD = 1;

    public static final int TYPE_BYO = 2;

    /**
     * Values for state; no value 1 is defined among them.
     */
    public static final int STATE_TODO = 0;

    public static final int STATE_HISTORY = 2;

    public static final int STATE_DELETE = 3;

    /**
     * Values for nowType: doing, rest and long rest.
     */
    public static final int NOWTYPE_DOING = 0;

    public static final int NOWTYPE_REST = 1;

    public static final int NOWTYPE_LONGREST = 2;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCompleteNum() {
        return completeNum;
    }

    public void setCompleteNum(int completeNum) {
        this.completeNum = completeNum;
    }

    public int getCompleteUnitNum() {
        return completeUnitNum;
    }

    public void setCompleteUnitNum(int completeUnitNum) {
        this.completeUnitNum = completeUnitNum;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public long getUseTimeWork() {
        return useTimeWork;
    }

    public void setUseTimeWork(long useTimeWork) {
        this.useTimeWork = useTimeWork;
    }

    public long getUseTimeRest() {
        return useTimeRest;
    }

    public void setUseTimeRest(long useTimeRest) {
        this.useTimeRest = useTimeRest;
    }

    public long getDownTime() {
        return downTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public int getTodoNum() {
        return todoNum;
    }

    public void setTodoNum(int todoNum) {
        this.todoNum = todoNum;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public float getNowTime() {
        return nowTime;
    }

    public void setNowTime(float nowTime) {
        this.nowTime = nowTime;
    }

    public int getNowStar() {
        return nowStar;
    }

    public void setNowStar(int nowStar) {
        this.nowStar = nowStar;
    }

    public int getNowType() {
        return nowType;
    }

    public void setNowType(int nowType) {
        this.nowType = nowType;
    }

    public Program() {
        id = 0;
        type = TYPE_POMODORO;
        state = STATE_TODO;
        level = 0;
        completeNum = 0;
        completeUnitNum = 0;
        useTime = 0;
        useTimeWork = 0;
        useTimeRest = 0;
        downTime = 0;
        todoNum = 0;
        lastUpdateTime = 0;
    }

    /**
     * Plans are equal when their ids match; every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {
        return id == ((Program) o).getId();
    }

    /**
     * Folds the 64-bit id into an int by XORing its high and low halves, the same result
     * Long.hashCode gives.
     */
    @Override
    public int hashCode() {
        // Built from the id alone, as equals is.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * The color depends only on the current level value.
     */
    public int getLevelColor() {
        return ThemeUtils.getLevelColor(level);
    }

    public Tag getTag() {
        // Scans AppData's tags for a matching id; the loop does not stop early, so the last match
        // wins. A hit is kept and later calls skip the scan, while a miss leaves tag null, returns
        // null and repeats the scan on the next call.
        if (tag == null) {
            ArrayList<Tag> tags = AppData.getTags();
            for (Tag tag : tags) {
                if (tag.getId() == this.tagId) {
                    this.tag = tag;
                }
            }
        }
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}

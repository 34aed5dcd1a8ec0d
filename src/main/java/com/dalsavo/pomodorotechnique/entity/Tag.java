/*
 * Describes a tag by id, a numeric name, an image index and a state. The image index selects a tag
 * icon, a history icon and a name string through three static switch tables that share the same
 * nine cases, 0 to 8. The instance getters run each lookup once and keep the result in fields that
 * start at -1. Any index outside 0 to 8 falls back to the sports resources.
 */
package com.dalsavo.pomodorotechnique.entity;

import com.dalsavo.pomodorotechnique.R;

public class Tag extends BaseBean {
    private long id;
    private int name;// 名字
    /**
     * -1 in nameRes, imageRes and historyImageRes means the resource has not been looked up yet.
     */
    private int nameRes = -1;// 资源
    private int image;// 图片
    private int imageRes = -1;// 图片
    private int historyImageRes = -1;// 图片
    private int state;// 状态

    public Tag() {
    }

    /**
     * Sets state to 0 explicitly; the resource fields keep their -1 start values with either
     * constructor.
     */
    public Tag(long id, int name, int image) {
        super();
        this.id = id;
        this.name = name;
        this.image = image;
        this.state = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    /**
     * The looked-up resource fields are not reset here, so a getter called before this keeps
     * returning the resource for the old image.
     */
    public void setImage(int image) {
        this.image = image;
    }

    public int getImageRes() {
        if (imageRes == -1) {
            imageRes = getImageRes(image);
        }
        return imageRes;
    }

    public int getHistoryImageRes() {
        if (historyImageRes == -1) {
            historyImageRes = getHistoryImageRes(image);
        }
        return historyImageRes;
    }

    /**
     * Derived from image, not from name: image 7 gives R.string.tag_work whatever name holds.
     */
    public int getNameRes() {
        if (nameRes == -1) {
            nameRes = getNameRes(image);
        }
        return nameRes;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Starts from the sports icon, which stays for any index not in 0 to 8, such as 9 or -1.
     */
    public static int getImageRes(int image) {
        int res = R.mipmap.tag_sports;
        switch (image) {
            case 0:
                res = R.mipmap.tag_internet;
                break;
            case 1:
                res = R.mipmap.tag_traffic;
                break;
            case 2:
                res = R.mipmap.tag_housework;
                break;
            case 3:
                res = R.mipmap.tag_sleep;
                break;
            case 4:
                res = R.mipmap.tag_pastime;
                break;
            case 5:
                res = R.mipmap.tag_shopping;
                break;
            case 6:
                res = R.mipmap.tag_read;
                break;
            case 7:
                res = R.mipmap.tag_work;
                break;
            case 8:
                res = R.mipmap.tag_learn;
                break;

            default:
                break;
        }
        return res;
    }

    /**
     * Same index order as getImageRes, picking the history variant; for example 3 gives
     * history_sleep and 9 gives history_sports.
     */
    public static int getHistoryImageRes(int image) {
        int res = R.mipmap.history_sports;
        switch (image) {
            case 0:
                res = R.mipmap.history_internet;
                break;
            case 1:
                res = R.mipmap.history_traffic;
                break;
            case 2:
                res = R.mipmap.history_housework;
                break;
            case 3:
                res = R.mipmap.history_sleep;
                break;
            case 4:
                res = R.mipmap.history_pastime;
                break;
            case 5:
                res = R.mipmap.history_shopping;
                break;
            case 6:
                res = R.mipmap.history_read;
                break;
            case 7:
                res = R.mipmap.history_work;
                break;
            case 8:
                res = R.mipmap.history_learn;
                break;

            default:
                break;
        }
        return res;
    }

    /**
     * Same index order again; cases 6 and 8 use the resource names tag_Read and tag_Learn with a
     * capital letter.
     */
    public static int getNameRes(int image) {
        int res = R.string.tag_sports;
        switch (image) {
            case 0:
                res = R.string.tag_internet;
                break;
            case 1:
                res = R.string.tag_traffic;
                break;
            case 2:
                res = R.string.tag_housework;
                break;
            case 3:
                res = R.string.tag_sleep;
                break;
            case 4:
                res = R.string.tag_pastime;
                break;
            case 5:
                res = R.string.tag_shopping;
                break;
            case 6:
                res = R.string.tag_Read;
                break;
            case 7:
                res = R.string.tag_work;
                break;
            case 8:
                res = R.string.tag_Learn;
                break;

            default:
                break;
        }
        return res;
    }

}

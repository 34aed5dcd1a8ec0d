package com.dalsavo.pomodorotechnique.entity;

/**
 * A sound: its id, its name string resource and its raw sound resource.
 */
public class Ring extends BaseBean {
    private int id;
    private int name;// 名字
    private int raw;// 声音

    public Ring(int id, int name, int raw) {
        this.id = id;
        this.name = name;
        this.raw = raw;
    }

    public int getId() {
        return id;
    }

    public int getName() {
        return name;
    }

    public int getRaw() {
        return raw;
    }
}

/*
 * Carries four public mutable ints; the constructor takes tag first, before mode, light and speed.
 */
package com.dravavex.smartcharger.bean.event;

public class ModeEvent {
    public int mode;
    public int light;
    public int speed;
    public int tag;

    public ModeEvent(int tag, int mode, int light, int speed) {
        this.tag = tag;
        this.mode = mode;
        this.light = light;
        this.speed = speed;
    }
}

/*
 * Holds one timer light setting read from the charger: whether it is set and its hour and minute.
 */
package com.dravavex.smartcharger.bean;

/**
 * 充电器定时亮屏设置（Agreement.getTimerLight 解析）：是否已设置及时、分
 */
public class SwitchLight {
    private String name;
    private boolean isSetting;
    private int hour;
    private int min;

    public void setName(String name) {
        this.name = name;
    }

    public void setIsSetting(boolean isSetting) {
        this.isSetting = isSetting;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMin(int min) {
        this.min = min;
    }

    @Override
    public String toString() {
        // Used only for logging.
        return "SwitchLight{name='" + name + "', isSetting=" + isSetting + ", hour=" + hour + ", min=" + min + "}";
    }
}

/*
 * Plain greenDAO entity for DEVICE rows, read and written by DeviceDao; the four-argument
 * constructor takes fields in the table's column order, which DeviceDao.readEntity relies on.
 */
package com.dravavex.smartcharger.dao.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 连接过的充电器：DEVICE表的一行，按mac查找。
 * isReConnect为true时，再次扫描到该设备会自动重连。
 */
@Entity
public class Device {
    /**
     * Null until the row is inserted; DeviceDao.updateKeyAfterInsert then sets it, and a non-null
     * value makes DeviceDao treat the object as stored.
     */
    @Id(autoincrement = true)
    private Long id;
    private String mac;
    private String deviceName;
    /**
     * A primitive, so it defaults to false and never maps to a NULL column.
     */
    private boolean isReConnect;

    public Device(Long id, String mac, String deviceName, boolean isReConnect) {
        this.id = id;
        this.mac = mac;
        this.deviceName = deviceName;
        this.isReConnect = isReConnect;
    }

    public Device() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean getIsReConnect() {
        return isReConnect;
    }

    public void setIsReConnect(boolean isReConnect) {
        this.isReConnect = isReConnect;
    }
}

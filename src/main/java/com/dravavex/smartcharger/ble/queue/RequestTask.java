/*
 * Holds the target address, payload bytes and UUID of one BLE write request. The constructor is
 * private and there are no setters, so instances come only from newWriteTask and keep their
 * values.
 */
package com.dravavex.smartcharger.ble.queue;

import java.util.UUID;

/**
 * BLE请求报文
 */
public class RequestTask {

    private String address;
    private byte[] data;
    private UUID uuid;

    private RequestTask(String address, byte[] data, UUID uuid) {
        this.address = address;
        this.data = data;
        this.uuid = uuid;
    }

    /**
     * Stores the given values as they are, without checking for null.
     */
    public static RequestTask newWriteTask(String address, byte[] data, UUID uuid) {
        return new RequestTask(address, data, uuid);
    }

    public String getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }

    public UUID getUuid() {
        return uuid;
    }
}

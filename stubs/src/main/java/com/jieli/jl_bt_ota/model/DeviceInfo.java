// Stand-in for the JieLi OTA SDK (com.jieli.jl_bt_ota): what the engine knows of a connected device.
package com.jieli.jl_bt_ota.model;

public class DeviceInfo {
    private final String protocolVersion;

    public DeviceInfo(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo{protocolVersion='" + protocolVersion + "'}";
    }
}

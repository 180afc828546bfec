// Stand-in for the JieLi OTA SDK (com.jieli.jl_bt_ota): the upgrade engine's option (the firmware file to send).
package com.jieli.jl_bt_ota.model;

public class BluetoothOption {
    private String firmwareFilePath;

    public String getFirmwareFilePath() {
        return firmwareFilePath;
    }

    public void setFirmwareFilePath(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
    }
}

/*
 * Feeds a ListView from the caller's device list, recycling row views and colouring each row's
 * state text by the device's connection flag.
 */
package com.dravavex.smartcharger.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.dravavex.smartcharger.R;

import java.util.List;

/**
 * ConnectDialog的设备列表：每行显示名称、地址以及是否已连接。
 */
public class DeviceAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
     */
    private final List<BleDevice> devices;

    public DeviceAdapter(Context context, List<BleDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; every field is set again below, so no old value is left.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        BleDevice device = devices.get(position);
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(device.getBleName());
        ((TextView) convertView.findViewById(R.id.tv_device_address)).setText(device.getBleAddress());
        TextView state = convertView.findViewById(R.id.tv_device_state);
        boolean connected = device.isConnected();
        state.setText(connected ? R.string.item_connected : R.string.item_unconnected);
        // Opaque ARGB: green for connected, grey otherwise.
        state.setTextColor(connected ? 0xFF01A94A : 0xFF757575);
        return convertView;
    }
}

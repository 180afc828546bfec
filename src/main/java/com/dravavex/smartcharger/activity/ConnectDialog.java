/*
 * Dialog that lists BLE devices and lets the user connect or disconnect one. Each scan resets the
 * list to BleManager's connected devices, spins the refresh icon and starts a BLE scan;
 * refreshDevice then merges each device it is given and re-sorts the list. Tapping a disconnected
 * device checks phone power, device state and USB mode, saves it to the database, sets
 * MainActivity.curDevice and schedules MainActivity's connect task a second later. Tapping a
 * connected device does the same with the disconnect task, and a tap on rlRoot dismisses the
 * dialog.
 */
package com.dravavex.smartcharger.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.heaton.baselib.base.BaseActivity;
import com.heaton.baselib.base.BaseDialog;
import com.dravavex.smartcharger.MainApplication;
import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.adatper.DeviceAdapter;
import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.ble.BleProtocol;
import com.dravavex.smartcharger.dao.DeviceDao;
import com.dravavex.smartcharger.dao.bean.Device;
import com.dravavex.smartcharger.util.ClickFilter;
import com.dravavex.smartcharger.util.LogUtil;
import com.dravavex.smartcharger.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConnectDialog extends BaseDialog {
    private BleManager bleManager;
    /**
     * Shared by reference with deviceAdapter, so each change must be followed by
     * notifyDataSetChanged, as scan and refreshDevice do.
     */
    List<BleDevice> devices;
    DeviceAdapter deviceAdapter;
    ListView lstv_device_c;
    ImageView iv_refresh;
    ObjectAnimator objectAnimator;
    RelativeLayout rlRoot;
    private View rl_top;


    @Override
    protected int layoutId() {
        return R.layout.dialog_conncet;
    }

    public ConnectDialog(Context context) {
        super(context);
    }

    public ConnectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private static final int GSP_OPEN = 10001;

    @Override
    protected void bindData() {
        bleManager = BleManager.getInstance();

        lstv_device_c = findViewById(R.id.lstv_device_c);
        iv_refresh = findViewById(R.id.iv_refresh);
        rlRoot = findViewById(R.id.rl_root);
        rl_top = findViewById(R.id.rl_top);
        // init creates devices and deviceAdapter, which scan and refreshDevice use, so it has to
        // run before either of them.
        init();

    }

    @Override
    protected void bindListener() {
        super.bindListener();
        rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        // An empty listener still makes rl_top clickable, so touches on it are consumed there and
        // are not passed on to the views underneath.
        rl_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Scanning starts as soon as the listeners are bound, so the list fills without a tap on
        // refresh.
        scan();
    }

    private void init() {
        devices = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(mActivity, devices);
        LogUtil.d("===size:"+devices.size());

        lstv_device_c.setAdapter(deviceAdapter);
        lstv_device_c.setOnItemClickListener((parent, view, position, id) -> {
            // When ClickFilter.filter() returns true the tap is dropped entirely.
            if (ClickFilter.filter()) {
                return;
            }
            BleDevice bleDevice = devices.get(position);
            if (!bleDevice.isConnected()) {
                // A device in OTA skips the phone power and device state checks below, but it
                // still goes through the USB check.
                if (!bleDevice.isOTA()) {//是否处于ota
                    // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent
                    // without registering anything, and EXTRA_PLUGGED falls back to -1 when it is
                    // absent.
                    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    Intent batteryStatus = mActivity.registerReceiver(null, ifilter);
                    int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // Only USB or AC power passes; unplugged (0), wireless or -1 shows phone_tip
                    // and stops the connect.
                    if (!(chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_AC)) {
                        ToastUtil.showToast(R.string.phone_tip);
                        return;
                    } else if (bleDevice.getState() == 1) {
                        ToastUtil.showToast(R.string.state_tip);
                        return;
                    }

                }

                if (BleProtocol.isUsb()) {
                    ToastUtil.showToast(R.string.win_tip);
                    return;
                }
                ((MainActivity) mActivity).showProgressDialog(MainApplication.getInstance().getCurActivity(), getContext().getString(R.string.connectting), new BaseActivity.Event() {
                    @Override
                    public void remove() {
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
                bleDevice.setOtaVersion("");
                // The record is saved with reconnect set to true before the connection is
                // attempted, so it exists even if the connect fails.
                saveDevice(bleDevice, true);
                MainActivity.curDevice = bleDevice;
                LogUtil.d(" onConnectionStateChange status ==== connect 点击设备 :" + bleDevice.getBleAddress());
                // curDevice is set first so it is already in place when the shared scheduler runs
                // runnableConnect one second later, off this click handler.
                MainActivity.contentThreadPool.schedule(((MainActivity) mActivity).runnableConnect, 1, TimeUnit.SECONDS);

            } else {
                ((MainActivity) mActivity).showProgressDialog(MainApplication.getInstance().getCurActivity(), mActivity.getString(R.string.dismiss), new BaseActivity.Event() {
                    @Override
                    public void remove() {
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
                // The disconnect path stores reconnect as false, and runnableDisConnect is
                // scheduled with the same one-second delay.
                saveDevice(bleDevice, false);
                MainActivity.curDevice = bleDevice;
                MainActivity.contentThreadPool.schedule(((MainActivity) mActivity).runnableDisConnect, 1, TimeUnit.SECONDS);
            }
        });

    }

    public void scan() {
        startAnim();
        devices.clear();
        List<BleDevice> connectedDevice = bleManager.getConnectedDevices();
        // With nothing connected, the manager's cache is cleared; connected devices are kept and
        // shown before any scan result arrives.
        if (connectedDevice.size() == 0) {
            bleManager.clearCache();
        }
        devices.addAll(connectedDevice);
        LogUtil.d("===size1:"+devices.size());

        deviceAdapter.notifyDataSetChanged();

        // This guard stops a refresh tap during a running scan from starting a second scan.
        if (!bleManager.isScaning()) {
            bleManager.startScan();
        }
    }


    public void startAnim() {
        //初始化
        if (objectAnimator == null) {
            // The animator is built once and reused; with only the value 360, ObjectAnimator reads
            // the icon's current rotation as the start value.
            objectAnimator = ObjectAnimator
                    .ofFloat(iv_refresh, "rotation", 360);
            //匀速运动
            objectAnimator.setInterpolator(new LinearInterpolator());
            //无限循环
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            //设置动画运行的时长
            objectAnimator.setDuration(1000);
        }
        //开始
        objectAnimator.start();
    }

    public void stopAnim() {
        if (objectAnimator != null) {
            // cancel stops the spin and leaves the icon at whatever angle it had reached.
            objectAnimator.cancel();
        }
    }


    private void saveDevice(BleDevice device, boolean isConnected) {
        try {
            if (device != null) {
                DeviceDao deviceDao = MainApplication.getDaoSession().getDeviceDao();
                // greenDAO's unique() throws if more than one row has this MAC, and that exception
                // ends up in the catch below, so nothing is saved.
                Device dbDevice = deviceDao.queryBuilder().where(DeviceDao.Properties.Mac.eq(device.getBleAddress())).unique();
                // A row with an empty MAC counts as missing, so a new row is inserted instead of
                // updated.
                if (dbDevice == null || TextUtils.isEmpty(dbDevice.getMac())) {
                    dbDevice = new Device();
                    dbDevice.setDeviceName(device.getBleName());
                    dbDevice.setIsReConnect(isConnected);
                    dbDevice.setMac(device.getBleAddress());
                    deviceDao.save(dbDevice);
                } else {
                    dbDevice.setDeviceName(device.getBleName());
                    dbDevice.setIsReConnect(isConnected);
                    dbDevice.setMac(device.getBleAddress());
                    deviceDao.update(dbDevice);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void refreshDevice(BleDevice device) {
        boolean isExist = false;
        // The loop does not break, so every entry with the same address is replaced, not only the
        // first.
        for (int i = 0; i < devices.size(); i++) {
            LogUtil.d("bleDevice："+device.getBleAddress()+"  "+device.isConnected());
            if (devices.get(i).getBleAddress().equals(device.getBleAddress())) {
                isExist = true;
                devices.set(i, device);
            }
        }
        if (!isExist) {
            devices.add(device);
        }
        Collections.sort(devices, (left, right) -> {
            return right.getRssi() - left.getRssi();
        });

        // Collections.sort is stable, so this second sort keeps RSSI order among equal states.
        // Example: A(-40, 0), C(-60, 0), B(-70, 2) becomes B, A, C.
        Collections.sort(devices, (left, right) -> {
            return right.getConnectionState() - left.getConnectionState();
        });
        deviceAdapter.notifyDataSetChanged();
    }

}

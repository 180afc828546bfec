/*
 * Shows the phone's battery level as an animated wave, plays vibration and sound alerts on
 * unplugging or at full charge, and keeps a BLE link to a paired device. Scan results pass through
 * BleListenerImpl.filterDevice, which tags each device from its scan record and schedules connects
 * on the shared contentThreadPool; onReady saves the device to the DAO and requests its USB state.
 * Firmware updates are driven by OtaPresenter callbacks that share the static flags mIsUpdating,
 * otaIng and oTAConnect with the scan filter and the unplug logic. While the activity is stopped,
 * BatteryService is bound in onStop and takes over until onRestart unbinds it.
 */
package com.dravavex.smartcharger.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleHandler;
import cn.com.heaton.blelibrary.ble.L;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.TaskExecutor;

import com.bumptech.glide.Glide;
import com.heaton.baselib.base.BaseActivity;
import com.heaton.baselib.utils.AppUtils;
import com.jieli.otasdk.tool.IOtaContract;
import com.jieli.otasdk.tool.other_sdk_ota.OtaPresenter;
import com.dravavex.smartcharger.MainApplication;
import com.dravavex.smartcharger.MessageEvent;
import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.ble.BleConfig;
import com.dravavex.smartcharger.ble.BleListener;
import com.dravavex.smartcharger.ble.BleManager;
import com.dravavex.smartcharger.ble.BleProtocol;
import com.dravavex.smartcharger.dao.DeviceDao;
import com.dravavex.smartcharger.dao.bean.Device;
import com.dravavex.smartcharger.data.Agreement;
import com.dravavex.smartcharger.service.BatteryService;
import com.dravavex.smartcharger.util.BatteryUtils;
import com.dravavex.smartcharger.util.ClickFilter;
import com.dravavex.smartcharger.util.CustomDialog;
import com.dravavex.smartcharger.util.FileUtils;
import com.dravavex.smartcharger.util.LogUtil;
import com.dravavex.smartcharger.util.MyActivityManager;
import com.dravavex.smartcharger.util.SoundManager;
import com.dravavex.smartcharger.view.WaveHelper;
import com.dravavex.smartcharger.view.WaveView;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc 首页
 */
public class MainActivity extends AbsBaseActivity implements IOtaContract.IOtaView {
    /**
     * Reads curDevice when it runs, not when it is scheduled, so a scan result that replaces
     * curDevice before the delay ends changes which device gets connected.
     */
    public Runnable runnableConnect = new Runnable() {
        @Override
        public void run() {
            bleManager.connect(curDevice);
        }
    };
    /**
     * Does nothing while mIsUpdating is set, so unplugging during a firmware update does not drop
     * the link.
     */
    public Runnable runnableDisConnect = new Runnable() {
        @Override
        public void run() {
            if(!mIsUpdating){
                bleManager.disconnectAll();
            }
        }
    };
    /**
     * Request code passed to startActivityForResult when gpsOpen sends the user to the location
     * settings screen.
     */
    private static final int GSP_OPEN = 10001;
    /**
     * Static and assigned in bindData; the scan started in onInitView and the permission callbacks
     * rely on it having been set.
     */
    private static BleManager bleManager;
    /**
     * One worker thread shared by every connect and disconnect runnable, so scheduled connects and
     * disconnects run one after another and never overlap.
     */
    public static ScheduledExecutorService contentThreadPool = Executors.newSingleThreadScheduledExecutor();
    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.wave_circle1)
    ImageView waveCircle1;
    @BindView(R.id.wave_circle2)
    ImageView waveCircle2;
    @BindView(R.id.wave_electric)
    ImageView waveElectric;
    @BindView(R.id.wave_text)
    TextView waveText;
    @BindView(R.id.waveView)
    WaveView waveView;
    @BindView(R.id.s_tips_ing)
    Switch tipsIng;
    @BindView(R.id.s_shock_ing)
    Switch shockIng;
    @BindView(R.id.s_tips)
    Switch tips;
    @BindView(R.id.s_shock)
    Switch shock;
    /**
     * The ViewStubs v and vIng are hidden while the master reminder switch is on and shown while
     * it is off, both at startup in bindData and on each toggle of s_remind.
     */
    @BindView(R.id.v)
    ViewStub v;
    @BindView(R.id.v_ing)
    ViewStub vIng;
    @BindView(R.id.s_remind)
    Switch remind;

    private MenuDialog menuDialog;
    /**
     * Latest battery percentage, written by the BatteryUtils listener and read every 5 seconds by
     * BatteryLevel for display and for sending to the device.
     */
    private int batteryLevel;
    private SoundManager soundManager;
    private WaveHelper waveHelper;
    private Intent intent;
    /**
     * Non-null only after the service connection delivered its binder; onRestart and onDestroy use
     * it to decide whether to unbind.
     */
    private BatteryService.BatteryBinder batteryBinder;
    /**
     * Stores the binder on connect so the lifecycle methods can tell that a binding is active; an
     * unexpected disconnect leaves batteryBinder unchanged.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            batteryBinder = (BatteryService.BatteryBinder) service;
            batteryBinder.bind();//调用服务里的方法
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private BatteryUtils batteryUtils;
    private BleListenerImpl bleListener;
    /**
     * Runs the 5-second BatteryLevel refresh while the activity is visible; it is shut down and
     * nulled in onStop and recreated in onInitView and onRestart.
     */
    private ScheduledExecutorService scheduledThreadPool;
    private AlertDialog alertDialog;
    private OtaPresenter otaHelper;
    /** 当前窗口，OTA升级时保持屏幕常亮 */
    private Window window;
    /** 更新状态 */
    public static boolean mIsUpdating = false;
    /** 是否进入ota升级 */
    private boolean otaIng = false;
    private BleReceiver mBleReceiver;
    /**
     * Compared case-insensitively with scanned addresses in filterDevice while otaIng is set;
     * onOTAStart and onOTAError reset it to an empty string.
     */
    public static String oTAConnect = "";
    /**
     * Static current device: replaced by reconnect candidates and same-address scan results in
     * filterDevice, on disconnect and in onReady; runnableConnect, the plug-in reconnect and the
     * USB prompt all act on it.
     */
    public static BleDevice curDevice;
    private ConnectDialog connectDialog;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * Time in ms of activity setup or of the last power connect; onChanged adds the
     * device-reported hours, minutes and seconds to it to check that the device's USB timer
     * agrees.
     */
    private long timeConnect;
    private DeviceDao deviceDao;
    /**
     * Registering a null receiver with this filter returns the last sticky battery intent without
     * listening for new ones.
     */
    public static final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    /**
     * Time of the last connect scheduled by filterDevice; it starts at 0, so the first match
     * always passes the 5-second throttle.
     */
    private long lastReconnectTime;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected int getLayoutResource() {
        /*
         *  功能：获取电源锁，保持屏幕熄灭时CPU仍然运行
         */
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock is acquired here with no timeout and released in onDestroy.
        wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                this.getClass().getName()
        );
        //获取电源锁
        wakeLock.acquire();
        return R.layout.activity_main;
    }

    @Override
    protected void onInitView() {
        // The presenter is created once per activity instance and started immediately; onDestroy
        // destroys it.
        if (otaHelper == null) {
            otaHelper = new OtaPresenter(this, MainApplication.getContext(), 1);
            otaHelper.start();
        }

        // Shutting down any earlier executor first keeps a single BatteryLevel task refreshing the
        // display; the zero initial delay shows the level at once.
        if (scheduledThreadPool != null) scheduledThreadPool.shutdown();
        scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
        // 每5秒刷新电量
        scheduledThreadPool.scheduleWithFixedDelay(new BatteryLevel(), 0, 5, TimeUnit.SECONDS);
        intent = new Intent(this, BatteryService.class);
        deviceDao = MainApplication.getDaoSession().getDeviceDao();

        // Uses logo_zh only when the app_name resource equals the Chinese name compared here,
        // otherwise the default logo.
        Glide.with(mActivity).load(TextUtils.equals(getString(R.string.app_name), "屏满充") ? R.mipmap.logo_zh:R.mipmap.logo).into(logo);
        Glide.with(mActivity).load(R.mipmap.homepage_circle_01).into(waveCircle1);
        Glide.with(mActivity).load(R.mipmap.homepage_circle_02).into(waveCircle2);
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        waveView.setBorder(0, Color.parseColor("#44FFFFFF"));
        waveView.setWaveColor(
                Color.parseColor("#00AF4A"),
                Color.parseColor("#01D758"));
        //显示波浪
        waveView.setShowWave(true);
        // Reads the sticky ACTION_BATTERY_CHANGED intent to get status and level before any
        // listener fires; a level of 57 sets the text to "57" and the wave ratio to 0.57.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        waveText.setText(String.valueOf(batteryLevel));
        waveView.setWaterLevelRatio(batteryLevel / 100f);
        waveHelper = new WaveHelper(waveView);
        // Only a phone that is charging at startup shows the bolt and animates here; otherwise
        // onStatePowerConnected starts the animation later.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            //正在充电
            waveElectric.setVisibility(View.VISIBLE);
            waveHelper.start();
            // The flicker is set after a 200 ms sleep on a background thread and then posted back
            // with runOnUiThread, because views may only be changed on the UI thread.
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    runOnUiThread(() -> {
                        setFlickerAnimation(waveCircle2);
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        }

        //复制ota文件
        TaskExecutor.executeTask(() -> {
            FileUtils.cpyAssetFile2PackFilePath(MainApplication.getContext());
        });

        /* 扫描BLE设备 */
        try {
            // The try block also absorbs a NullPointerException if bleManager has not yet been
            // assigned by bindData.
            bleManager.startScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindData() {
        AppUtils.getAppMetaData(mActivity, "HEATON_CHANNEL");
        soundManager = SoundManager.getInstance();
        sp = getSharedPreferences("sign", Context.MODE_PRIVATE);
        edit = sp.edit();
        // Each alert switch appears checked only when both its own stored value and the master
        // remind value are true; the stored values are left as they are, so turning reminders back
        // on restores them. On a fresh install all defaults are true, so every switch starts
        // checked.
        boolean remindOn = sp.getBoolean("switchRemind", true);
        boolean sTipsIng = sp.getBoolean("switchTipsIng", true) && remindOn;
        boolean sShockIng = sp.getBoolean("switchShockIng", true) && remindOn;
        boolean sTips = sp.getBoolean("switchTips", true) && remindOn;
        boolean sShock = sp.getBoolean("switchShock", true) && remindOn;
        remind.setChecked(remindOn);
        tipsIng.setChecked(sTipsIng);
        shockIng.setChecked(sShockIng);
        tips.setChecked(sTips);
        shock.setChecked(sShock);

        // Until tip_private is stored, a privacy dialog appears on each start; agreeing stores the
        // flag, while declining finishes the activity and ends the process with System.exit(0).
        boolean privacyAgreed = sp.getBoolean("tip_private", false);
        if (!privacyAgreed) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(getString(R.string.tip_private));
            builder.setMessage(getString(R.string.tip_illustrate));
            builder.setPositiveButton(getString(R.string.agree),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            edit.putBoolean("tip_private", true);
                            edit.apply();
                        }
                    });

            builder.setNegativeButton(getString(R.string.not_in_use),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                            System.exit(0);
                        }
                    });

            builder.create().show();
        }
        if (remindOn) {
            v.setVisibility(View.GONE);
            vIng.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            vIng.setVisibility(View.VISIBLE);
        }

        // The listener goes onto the shared BleManager singleton and is removed in onDestroy,
        // where the Bluetooth state receiver is also unregistered.
        bleListener = new BleListenerImpl();
        //获取到BleManager的实例
        bleManager = BleManager.getInstance();
        //注册扫描接口
        bleManager.registerBleListener(bleListener);
        //注册蓝牙状态广播，蓝牙关闭时断开设备
        mBleReceiver = new BleReceiver();
        registerReceiver(mBleReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void initLinsenter() {
        // Sets the reference time used by the USB timer check in onChanged, then registers the
        // battery state listener.
        timeConnect = System.currentTimeMillis();
        battery();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (batteryBinder != null) {
            unbindService(connection);
            batteryBinder = null;
            scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
            scheduledThreadPool.scheduleWithFixedDelay(new BatteryLevel(), 0, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdown();
            scheduledThreadPool = null;
        }
    }

    /**
     * Registers the battery callbacks that start the charging animation and reconnect on plug-in,
     * and that disconnect and alert on unplug.
     */
    private void battery() {
        batteryUtils = new BatteryUtils(this);
        batteryUtils.register(new BatteryUtils.BatteryStateListener() {
            @Override
            public void onStateChanged(int level) {
                //记录电池当前的电量
                batteryLevel = level;
            }

            @Override
            public void onStatePowerConnected() {
                //连接充电线后需要做的事情或者调用的方法
                MainApplication.setIsUsb(true);
                // Plug-in resets the reference time for onChanged's USB timer check to this
                // moment.
                timeConnect = System.currentTimeMillis();
                //充电重连
                if (null != curDevice && isReConnect(curDevice)
                        && curDevice.getState() == 0x02) {
                    // Two connect attempts, 1 s and 6 s after plug-in, are made only for a device
                    // saved as reconnectable whose advertised state is 0x02; the second attempt
                    // repeats the first five seconds later.
                    contentThreadPool.schedule(runnableConnect, 1, TimeUnit.SECONDS);
                    contentThreadPool.schedule(runnableConnect, 6, TimeUnit.SECONDS);
                }
                waveElectric.setVisibility(View.VISIBLE);
                setFlickerAnimation(waveCircle2);
                waveHelper.start();
            }

            @Override
            public void onStatePowerDisconnected() {
                MainApplication.setIsUsb(false);
                Log.d(TAG, "onStatePowerDisconnected: 手机未连接USB线");
                //断开充电线需要做的事情或者调用的方法
                waveElectric.setVisibility(View.GONE);
                // Unplugging stops the flicker and wave and closes any open USB prompt left by
                // tryUsb.
                waveCircle2.clearAnimation();
                waveHelper.cancel();
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // Unless an OTA session runs or the device advertises OTA mode, the link is
                // dropped one second after unplug; runnableDisConnect then checks mIsUpdating once
                // more.
                if (!otaIng) {
                    if ((null != curDevice) && !curDevice.isOTA())//升级不断开连接
                    {
                        contentThreadPool.schedule(runnableDisConnect, 1, TimeUnit.SECONDS);
                    }
                }
                // Alerts run on a background task after 500 ms; vibration needs the master remind
                // switch plus shockIng, and the sound needs remind plus tipsIng.
                TaskExecutor.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        TaskExecutor.delay(500);
                        if (remind.isChecked() && shockIng.isChecked()) {
                            Log.d(TAG, "onStatePowerDisconnected: 震动");
                            Vibrator vibrator = (Vibrator) MainActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                            //控制手机振动
                            long[] pattern = {0, 500, 0, 500};
                            // With a zero-length gap the two 500 ms pulses run together as one
                            // second of vibration, played once because -1 means no repeat.
                            vibrator.vibrate(pattern, -1, new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_ALARM).build());
                        }
                        if (remind.isChecked() && tipsIng.isChecked()) {
                            Log.d(TAG, "onStatePowerDisconnected: 提示音");
                            soundManager.lockOff();
                        }
                    }
                });
            }

            @Override
            public void onStateLow() {
                // Sets the same isUsb flag as plug-in, which arms the full-charge alert in
                // BatteryLevel.
                MainApplication.setIsUsb(true);
                //电池电量低的提示需要做的事情或者调用的方法
            }

            @Override
            public void onStateOkay() {
                //电池从电量低恢复成了一般的时候的回调

            }
        });
    }

    /**
     * Fades the view from transparent to opaque over 1.5 s and back, without end, so one full
     * blink takes 3 s; clearAnimation on unplug stops it.
     */
    private void setFlickerAnimation(ImageView iv) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1500); //设置动画持续时间
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        iv.setAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("  ========onDestroy ");
        // Undoes the registrations from bindData and battery(), destroys the OTA presenter, and
        // unbinds BatteryService only when it is currently bound.
        batteryUtils.unregister();
        bleManager.unRegisterBleListener(bleListener);
        unregisterReceiver(mBleReceiver);
        waveHelper.cancel();
        bleListener = null;
        if (otaHelper != null) {
            otaHelper.destroy();
        }
        if (batteryBinder != null) {
            unbindService(connection);
        }
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because dispatchKeyEvent consumes a Back press with repeat count 0, this finish is
        // reached only for repeated Back key-down events.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A single Back press sends the task to the background instead of finishing, so the
        // activity, its wake lock and the BLE link stay alive.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            moveTaskToBack(true);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Location service permissions
     */
    public void requestLocationPermissions() {
        // Used below Android 12, where BLE scanning needs fine location; on grant it scans if
        // Bluetooth is on or asks to turn it on, and on denial it closes the connect dialog.
        requestPermission(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION},
                getString(R.string.requesting_device_permissions),
                new BaseActivity.GrantedResult() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            if (Ble.getInstance().isBleEnable()) {
                                if (bleManager != null) {
                                    bleManager.startScan();
                                }
                            } else {
                                // 打开蓝牙
                                Ble.getInstance().turnOnBlueTooth(mActivity);
                            }
                        } else {
                            if (null != connectDialog) {
                                connectDialog.dismiss();
                            }
                        }
                    }

                });
    }

    /**
     * Bluetooth permissions<br/>
     * 蓝牙权限
     */
    private void requestBluetoothPermissions() {
        // Used on Android 12 and later, where scan, advertise and connect are runtime permissions;
        // the result handling matches requestLocationPermissions.
        requestPermission(new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT},
                getString(R.string.requesting_bluetooth_permissions),
                new BaseActivity.GrantedResult() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            if (Ble.getInstance().isBleEnable()) {
                                if (bleManager != null) {
                                    bleManager.startScan();
                                }
                            } else {
                                // 打开蓝牙
                                Ble.getInstance().turnOnBlueTooth(mActivity);
                            }
                        } else {
                            if (null != connectDialog) {
                                connectDialog.dismiss();
                            }
                        }
                    }

                });
    }

    @OnClick({R.id.s_tips_ing, R.id.iv_menu,
            R.id.s_shock_ing, R.id.s_tips,
            R.id.s_shock, R.id.s_remind,
            R.id.iv_increase})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                // ClickFilter drops rapid repeat taps; the menu dialog is built once, then shown
                // and refreshed with bindData on each open.
                if (ClickFilter.filter()) return;
                if (menuDialog == null) {
                    menuDialog = new MenuDialog(this, R.style.dialog_home, new MenuDialog.RlEvent() {
                        @Override
                        public void gallery() {
                        }

                        @Override
                        public void language() {
                        }
                    });
                }
                menuDialog.show();
                menuDialog.bindData();
                break;
            case R.id.s_shock:
                // Each alert switch writes its own checked state under its key right away; apply()
                // saves asynchronously.
                Switch sShock = (Switch) view;
                edit.putBoolean("switchShock", sShock.isChecked());
                edit.apply();
                break;
            case R.id.s_shock_ing:
                Switch sShockIng = (Switch) view;
                edit.putBoolean("switchShockIng", sShockIng.isChecked());
                edit.apply();
                break;
            case R.id.s_tips:
                Switch sTips = (Switch) view;
                edit.putBoolean("switchTips", sTips.isChecked());
                edit.apply();
                break;
            case R.id.s_tips_ing:
                Switch sTipsIng = (Switch) view;
                edit.putBoolean("switchTipsIng", sTipsIng.isChecked());
                edit.apply();
                break;
            case R.id.s_remind:
                // The master switch stores its state, then either restores the four switches from
                // their stored values or unchecks them on screen; setChecked does not fire these
                // click handlers, so the stored values survive while reminders are off.
                Switch remind = (Switch) view;
                edit.putBoolean("switchRemind", remind.isChecked());
                edit.apply();
                if (remind.isChecked()) {
                    v.setVisibility(View.GONE);
                    vIng.setVisibility(View.GONE);
                    tipsIng.setChecked(sp.getBoolean("switchTipsIng", true));
                    shockIng.setChecked(sp.getBoolean("switchShockIng", true));
                    tips.setChecked(sp.getBoolean("switchTips", true));
                    shock.setChecked(sp.getBoolean("switchShock", true));
                } else {
                    v.setVisibility(View.VISIBLE);
                    vIng.setVisibility(View.VISIBLE);
                    tipsIng.setChecked(false);
                    shockIng.setChecked(false);
                    tips.setChecked(false);
                    shock.setChecked(false);
                }
                break;
            case R.id.iv_increase:
                if (ClickFilter.filter()) return;
                // From Android 12, scan and advertise are checked together as locationPermission
                // and connect separately; earlier versions need fine location, granted
                // automatically below Android 6, and GPS switched on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    boolean locationPermission = (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) &&
                            (checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED);
                    boolean bluetoothPermission = checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
                    if (!locationPermission || !bluetoothPermission) {
                        requestBluetoothPermissions();
                        return;
                    }
                } else {
                    boolean permissionLocation = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (!permissionLocation) {
                        requestLocationPermissions();
                        return;
                    }
                    if (!com.dravavex.smartcharger.util.AppUtils.isGpsOpen(mActivity)) {
                        gpsOpen();
                        return;
                    }
                }

                // Once every check passes, Bluetooth off leads to an enable request, and Bluetooth
                // on shows the connect dialog, reused across taps, with its animation.
                if (!Ble.getInstance().isBleEnable()) {
                    // 打开蓝牙
                    Ble.getInstance().turnOnBlueTooth(mActivity);
                } else {
                    if (null == connectDialog) {
                        connectDialog = new ConnectDialog(mActivity, R.style.dialog_home);
                    }
                    connectDialog.show();
                    connectDialog.startAnim();
                }
                break;
        }
    }

    @Override
    public void onConnection(BluetoothDevice bleDevice, int connectState) {
    }

    @Override
    public void setPresenter(IOtaContract.IOtaPresenter presenter) {
    }

    @Override
    public void onMandatoryUpgrade() {

    }

    @Override
    public void onOTAStart() {
        LogUtil.d("onOTAStart："+mIsUpdating+"    isNeedUpdOta: "+otaHelper.isNeedUpdOta());
        if (mIsUpdating != otaHelper.isNeedUpdOta()) {
            // A live version of -1 falls back to the last version cached under the device's MAC,
            // which is also -1 if none was stored; a live version is cached for later starts.
            int version = BleManager.getInstance().deviceVersion;
            if(version == -1){
                version = sp.getInt(curDevice.getBleAddress(), -1);
                LogUtil.d("version_change*1*: "+version);
            }else{
                LogUtil.d("version_change*2*: "+version);
                edit.putInt(curDevice.getBleAddress(), version).apply();
            }
            String otaFileName = "";
            // Picks the firmware file by range, first match wins: below 17 or 22..25 gives the -25
            // file; 17..20 or 117..121 gives -121; exactly 21 or 200..203 gives -203; above 234
            // gives the TR2204R007 file. For example -1 gives -25, 120 gives -121, and 30 matches
            // no branch, leaving the name empty.
            if (!(version >= 0x0011 && (21 >= version || version > 25))) {
                otaFileName = "TR2108R003-25.ufw";
            } else if (!(version >= 0x0015 && (116 >= version || version > 121))) {
                otaFileName = "TR2108R003-121.ufw";
            } else if (!(version != 0x0015 && (199 >= version || version > 203))) {
                otaFileName = "TR2108R003-203.ufw";
            } else if (234 < version) {
                otaFileName = "TR2204R007-238.ufw";
            }
            // Latches the update flag, marks OTA as running and clears oTAConnect before starting,
            // so the first two reconnect cases in filterDevice stop matching during the update.
            mIsUpdating = otaHelper.isNeedUpdOta();
            otaIng = true;
            oTAConnect = "";
            // The file path is the app's data directory plus ota/ and the chosen name; the window
            // saved here is the one onOTAProgress later clears the screen-on flag from.
            if (mIsUpdating) {
                otaHelper.startOTA("/data/data/" + getApplicationContext().getPackageName()
                        + File.separator + "ota" + File.separator + otaFileName);
                window = getWindow();//设备界面
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public void onOTAProgress(int type, Float progress) {
        LogUtil.d("升级准备中：type:" + type + "  progress:" + progress);
        Log.i("akon", "type:" + type + " progress: " + progress);
        String msg = getString(R.string.ota_upgrading);
        int percent = 0;
        // Maps two phases onto one bar: type 0 shows progress/2 and type 1 shows 50 + progress/2,
        // so type 1 at 60 shows 80%; type 0 at 100 returns before showing 50%.
        if (type == 0) {
            percent = Math.round(progress / 2);
            if (progress == 100) {
                return;
            }
        } else if (type == 1) {
            percent = Math.round(50 + progress / 2);
        }
        Log.i("akon", "after type:" + type + " progress: " + progress + " MAth->progress: " + percent);
        showProgressDialog(msg + ": " + percent + "%", 1, false);

        // For type 1 this matches at progress 100, where percent is 100: the done message shows,
        // the dialog is dismissed 2 s later on the BLE handler, and the screen-on flag and both
        // OTA flags are cleared.
        if (type == 1 && String.valueOf(percent).contains("100")) {
            showProgressDialog(getString(R.string.ota_upd_completed), 1, false);

            HandlerCompat.postDelayed(BleHandler.of(), () -> {
                        dismissProgressDialog(1);
                    }, "",
                    2000);
            /** 升级完成，取消屏幕常亮 */
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mIsUpdating = false;
            otaIng = false;
        }
    }

    @Override
    public void onOTAStop() {
        // Stop and cancel both clear the MAC that BleManager records as updating; cancel also
        // clears mIsUpdating, while stop leaves it set.
        BleManager.getInstance().setOTAUpdatingMac("");
        otaIng = false;
    }

    @Override
    public void onOTAReconnect(String mac) {
    }

    @Override
    public void onOTACancel() {
        BleManager.getInstance().setOTAUpdatingMac("");
        otaIng = false;
        mIsUpdating = false;
    }

    /**
     * Only the STATE_OFF transition is acted on; other adapter states fall through the switch.
     */
    class BleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (blueState) {
                    // The current device is disconnected when the adapter turns off.
                    case BluetoothAdapter.STATE_OFF://关闭
                        bleManager.disconnect(curDevice);
                        break;
                }
            }
        }
    }

    @Override
    public void onOTAError(int type, String msg) {
        // Clears the updating MAC and oTAConnect and stops scanning; otaIng stays true only for
        // error type 16392, which keeps the first two reconnect cases in filterDevice blocked.
        LogUtil.d("onOTAError:" + type);
        BleManager.getInstance().setOTAUpdatingMac("");
        BleManager.getInstance().stopScan();
        oTAConnect = "";
        if (type != 16392) {
            otaIng = false;
        }
    }

    /**
     * Receives BleManager's scan, connection and data callbacks: filterDevice picks connect
     * targets, onReady saves the device and asks for USB state, and onChanged handles USB status
     * frames.
     */
    class BleListenerImpl extends BleListener {

        @Override
        public void onStart() {
            super.onStart();
            LogUtil.d("开始扫描设备");
        }

        @Override
        public void onStop() {
            super.onStop();
            LogUtil.d("停止扫描设备");
            // Scanning restarts as soon as it stops, so the activity scans without pause;
            // exceptions from the restart are only printed.
            try {
                bleManager.startScan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean filterDevice(BleDevice device, int rssi, byte[] scanRecord) {
            // Records from other products return true at once, before the connect dialog or any
            // device field is touched; matching records carry on and end with false.
            if (!BleConfig.matchProduct(scanRecord))
                return true;

            if (connectDialog != null) {
                connectDialog.refreshDevice(device);
            }

            boolean otaIs = false;
            if (null != device) {
                // Fields come from fixed scan-record offsets through BleConfig: offset 5 feeds
                // setShoeType, 6 setState and 7 the version; offset 9 is read twice and fills both
                // halves of the manufacturer value, so 0x12 gives 0x1212.
                device.setShoeType(BleConfig.getDeviceOTAVersion(scanRecord, 5));
                device.setManufacturer(
                        (BleConfig.getDeviceOTAVersion(scanRecord, 9) << 8) + BleConfig.getDeviceOTAVersion(scanRecord, 9)
                );
                device.setState(BleConfig.getDeviceOTAVersion(scanRecord, 6));
                device.setRssi(rssi);
                // The version byte comes back sign-extended, so it is masked to 0..255. The three
                // ranges that follow are open intervals, for example 117..120.
                int version = BleConfig.getDeviceOTAVersion(scanRecord, 7) & 0xFF;
                // Versions 0..24, 117..120, 200..202 and 235..237 set the OTA flag; for example 24
                // and 236 mark the device as OTA, while 25 and 238 do not.
                otaIs = (version < 25);
                if (!otaIs) {
                    otaIs = (116 < version && version < 121);
                }
                if (!otaIs) {
                    otaIs = (199 < version && version < 203);
                }
                if (!otaIs) {
                    otaIs = (234 < version && version < 238);
                }
                device.setOTA(otaIs);
                // A newer scan result for the current address replaces curDevice, so later checks
                // of its state and OTA flag use the latest advertisement.
                if(curDevice !=null && curDevice.getBleAddress().equalsIgnoreCase(device.getBleAddress()))
                {
                    curDevice = device;
                }
                LogUtil.d(device.getBleAddress() + "***===***" + ByteUtils.BinaryToHexString(scanRecord));
            }

            /**
             * OTA升级的连接
             */

            if (((isReConnect(device) && otaIs && !otaIng) ||
                    (bleManager.getConnectedDevices().size() == 0 && isBleDeviceBool() &&
                            null != device && isReConnect(device)
                            && device.getState() == 2 && !otaIng)
                    || (otaIng && device != null && oTAConnect.equalsIgnoreCase(device.getBleAddress())))
                    && (System.currentTimeMillis() - lastReconnectTime) > 5000) {
                // A connect is scheduled when 5 s have passed since the last one and any case
                // holds: a saved reconnectable device in OTA range with no OTA running; no
                // connected device, phone charging or full, saved reconnectable, state 2, no OTA;
                // or OTA running with an address equal to oTAConnect. isReConnect returns false
                // for a null device because its exception is caught.
                lastReconnectTime = System.currentTimeMillis();
                LogUtil.d("xzxc===重连--："+device.getBleAddress());
                curDevice = device;
                // Even with zero delay the connect runs on contentThreadPool, off the scan
                // callback, queued behind any pending connect or disconnect.
                contentThreadPool.schedule(runnableConnect, 0, TimeUnit.SECONDS);
            }
            return false;
        }

        /**
         * 设备数据回调
         * @param device
         * @param data
         */
        @Override
        public void onChanged(BleDevice device, byte[] data) {
            // Decoding works on a copy, so data stays untouched whatever Agreement does with its
            // input.
            byte[] dataCopy = new byte[data.length];
            //复制数据
            System.arraycopy(data, 0, dataCopy, 0, data.length);
            byte[] decoded = Agreement.getDecodeData(dataCopy);
            //发送usb插入状态
            if (decoded != null && decoded.length >= 2 && decoded[0] == 0x01 && decoded[1] == 0x01) {
                // A decoded frame starting 0x01 0x01 reports USB status; an empty MessageEvent is
                // posted and the rest is handled on the UI thread.
                EventBus.getDefault().post(new MessageEvent(""));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (menuDialog != null) {
                            menuDialog.setGallery(device);
                        }
                        // With at least six bytes and byte 2 not 0x01, bytes 3..5 count hours,
                        // minutes and seconds after timeConnect; for 0,1,30 the target is
                        // timeConnect + 90 s, so at timeConnect + 95 s the 5 s gap is within 10 s
                        // and usbLanguage is sent, while a 20 s gap opens tryUsb.
                        if (decoded.length >= 6 && decoded[2] != 0x01 && timeConnect != 0) {
                            long time = timeConnect + ((decoded[3] * 3600 + decoded[4] * 60 + decoded[5]) * 1000);
                            if (Math.abs(System.currentTimeMillis() - time) > 10000) {
                                tryUsb();
                            } else {
                                BleProtocol.usbLanguage(null);
                                MainApplication.setTryUsb(false);
                            }
                        }
                    }
                });
            }
            LogUtil.e("下位机发数据给上位机，回调该接口:" + ByteUtils.BinaryToHexString(decoded));
        }

        @Override
        public void onOtaChanged(BleDevice device, byte[] data) {
            // Raw OTA bytes go to the presenter along with the underlying BluetoothDevice; they
            // are dropped when either the data or the presenter is null.
            if(null != data && null != otaHelper){
                L.i(TAG, " -- onOtaChanged:  ->["+device.getBluetoothDevice().getAddress()+" "+ByteUtils.BinaryToHexString(data)+" len: "+data.length+"]");
                otaHelper.onReceiveDeviceData(device.getBluetoothDevice(), data);
            }
        }

        /**
         * 操作连接断开回调
         * @param device
         */
        @Override
        public void onConnectionChanged(BleDevice device) {
            super.onConnectionChanged(device);
            // The menu refresh is posted to the UI thread, while the connect dialog is refreshed
            // directly from the callback.
            if (null != menuDialog) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        menuDialog.bindData();
                    }
                });
            }

            if (connectDialog != null) {
                connectDialog.refreshDevice(device);
            }

            if (null != device) {
                // On disconnect the device stays as curDevice so the plug-in and scan reconnect
                // paths can find it; mIsUpdating is reset and Ble's scan device list is emptied.
                if (device.isDisconnected()) {
                    curDevice = device;
                    mIsUpdating = false;
                    Ble.getInstance().getScanDevices().clear();
                    dismissProgressDialog();
                    LogUtil.d("连接Size:" + Ble.getInstance().getConnetedDevices().size());
                    LogUtil.d("连接断开:" + device.getBleAddress());
                }
            }
        }

        /**
         * 操作连接成功回调
         * @param device
         */
        @Override
        public void onReady(BleDevice device) {
            LogUtil.d("连接成功");
            if (connectDialog != null) {
                connectDialog.refreshDevice(device);
            }
            curDevice = device;
            //连接成功通讯数据，获取USB状态信息
            if (null != curDevice && curDevice.isConnected()) {
                // The flag usbStateSent only limits this single run, so usbState is sent once after a
                // 300 ms delay. The device is saved as reconnectable first.
                TaskExecutor.executeTask(new Runnable() {
                    private boolean usbStateSent = false;

                    @Override
                    public void run() {
                        // The device is saved as reconnectable on the task thread before the USB
                        // state request, so later plug-in and scan checks find it.
                        saveDevice(curDevice, true);
                        if (!usbStateSent) {
                            TaskExecutor.delay(300);
                            usbStateSent = BleProtocol.usbState(bleManager);
                        }
                    }
                });
            }
        }
    }

    /**
     * 连接存储库
     * @param device
     * @param isReConnect
     */
    private void saveDevice(BleDevice device, boolean isReConnect) {
        // Updates or inserts keyed by MAC: a stored row with a non-empty MAC gets its name and
        // reconnect flag updated, otherwise a new row is saved; a null device does nothing, and
        // any exception is printed with nothing written.
        if (null != device) {
            try {
                Device storedDevice = deviceDao
                        .queryBuilder()
                        .where(DeviceDao.Properties.Mac.eq(device.getBleAddress()))
                        .unique();
                if (storedDevice != null && !TextUtils.isEmpty(storedDevice.getMac())) {
                    storedDevice.setDeviceName(device.getBleName());
                    storedDevice.setIsReConnect(isReConnect);
                    storedDevice.setMac(device.getBleAddress());
                    deviceDao.update(storedDevice);
                } else {
                    Device newDevice = new Device();
                    newDevice.setDeviceName(device.getBleName());
                    newDevice.setIsReConnect(isReConnect);
                    newDevice.setMac(device.getBleAddress());
                    deviceDao.save(newDevice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every 5 s, on the UI thread, shows batteryLevel, sends it to the device unless
     * MainApplication's try flag is set, and at 100% stops the wave.
     */
    private class BatteryLevel implements Runnable {

        @Override
        public void run() {
            runOnUiThread(() -> {
                if (waveText != null) {
                    waveText.setText(String.valueOf(batteryLevel));
                }
                if (waveView != null) {
                    waveView.setWaterLevelRatio(batteryLevel / 100f);
                }

                //发送电池电量
                LogUtil.d("活动启动的: 发送电量." + batteryLevel);
                if (!MainApplication.getIsTry()) {
                    LogUtil.d("活动启动的: 发送电量.触发");
                    // Levels from 0 to 100 fit in a byte without loss.
                    BleProtocol.usbElectricity((byte) batteryLevel);
                }
                //100%时发送震动声效
                if (batteryLevel >= 100) {
                    waveHelper.cancel();
                    if (remind != null && remind.isChecked()) {
                        // Clearing isUsb here makes the full-charge alert play once per plug-in,
                        // even though this task keeps running every 5 s at 100%.
                        if (MainApplication.getIsUsb()) {
                            MainApplication.setIsUsb(false);
                            TaskExecutor.executeTask(() -> {
                                TaskExecutor.delay(500);
                                if (shock != null && shock.isChecked()) {
                                    LogUtil.d("onStatePowerDisconnected: 震动.");
                                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                    long[] pattern = {0, 500, 0, 500};
                                    // From Lollipop on, the vibration uses alarm audio attributes,
                                    // earlier versions use the plain pattern; lockOn plays when
                                    // tips is checked.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        vibrator.vibrate(pattern, -1, new AudioAttributes.Builder()
                                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                .setUsage(AudioAttributes.USAGE_ALARM).build());
                                    } else {
                                        vibrator.vibrate(pattern, -1);
                                    }
                                }
                                if (tips != null && tips.isChecked()) {
                                    LogUtil.d("onStatePowerDisconnected: 提示音.");
                                    soundManager.lockOn();
                                }

                            });

                        }
                    }
                }
            });
        }
    }

    /**
     * 显示USB状态提示弹窗
     */
    public void tryUsb() {
        dismissProgressDialog();
        // The try flag is set before the early return, so it stays set even when an open OTA
        // progress dialog suppresses the prompt.
        MainApplication.setTryUsb(true);
        if (mOtaProgressDialog != null)
            return;
        // The prompt is attached to the activity that MyActivityManager reports as current and
        // cannot be cancelled; No disconnects all devices and marks curDevice as not
        // reconnectable, Yes sends usbLanguage and clears the try flag.
        alertDialog = new AlertDialog.Builder(MyActivityManager.getInstance().getCurrentActivity())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.reminder))
                .setMessage(R.string.tip_error)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        bleManager.disconnectAll();
                        saveDevice(curDevice, false);
                        dialog.dismiss();
                        alertDialog = null;
                    }
                }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        BleProtocol.usbLanguage(null);
                        MainApplication.setTryUsb(false);
                        dialog.dismiss();
                        alertDialog = null;
                    }
                }).create();
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        LogUtil.d("=onPause==");
        super.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    private boolean isReConnect(BleDevice device) {
        // Reads the stored reconnect flag for the device's MAC; an unknown or empty address, a
        // failing lookup, or a null device all give false.
        boolean status = false;
        try {
            if (!TextUtils.isEmpty(device.getBleAddress())) {
                Device storedDevice = deviceDao.queryBuilder()
                        .where(DeviceDao.Properties.Mac.eq(device.getBleAddress()))
                        .unique();
                if (null != storedDevice) {
                    status = storedDevice.getIsReConnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    protected void gpsOpen() {
        // Runs only on Android 6 and later, where OK opens location settings with GSP_OPEN and
        // Cancel just closes; below Android 6 nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new AlertDialog.Builder(mActivity).setCancelable(false)
                    .setTitle(getResources().getString(R.string.reminder))
                    .setMessage(R.string.gps_tip)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GSP_OPEN);
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create().show();
        }
    }

    /**
     * 手机是否正在充电或已充满
     * @return
     */
    private boolean isBleDeviceBool() {
        boolean status = false;
        // True only when the sticky battery intent reports charging or full; a missing intent
        // leaves the status at 0 and gives false.
        Intent batteryStatus = registerReceiver(null, ifilter);
        int chargeStatus = 0;
        if (null != batteryStatus) {
            chargeStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }
        if (chargeStatus == BatteryManager.BATTERY_STATUS_FULL
                || chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            status = true;
        }
        return status;
    }
}

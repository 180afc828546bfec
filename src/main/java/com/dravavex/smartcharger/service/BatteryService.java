/*
 * Runs as a foreground service that watches the battery and raises a full-charge alert. All setup
 * happens in BatteryBinder.bind(), which a bound client must call: it posts the persistent
 * notification, reads the three alert switches from preferences, registers a receiver that keeps
 * batteryLevel current, and schedules BatteryLevel every 5 seconds. Each BatteryLevel run reports
 * the level over BLE and may vibrate or play a sound. onDestroy tears down what bind() created: it
 * stops the scheduler, removes the notification and unregisters the receiver.
 */
package com.dravavex.smartcharger.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import cn.com.heaton.blelibrary.ble.utils.TaskExecutor;

import com.dravavex.smartcharger.MainApplication;
import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.activity.MainActivity;
import com.dravavex.smartcharger.ble.BleProtocol;
import com.dravavex.smartcharger.util.SoundManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BatteryService extends Service {
    /**
     * On Android O and later, the same ID is used to create the channel and to build the
     * notification, so the two must match.
     */
    private String CHANNEL_ID = "com.dravavex.smartcharge";
    private String CHANNEL_NAME = "BATTERY";
    private BatteryBinder mBinder = new BatteryBinder();
    private final String TAG = "BatteryService---Music";

    /**
     * A single thread, so BatteryLevel runs never overlap; stopForeground() shuts it down and
     * nulls it.
     */
    private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
    //电池电量
    private int batteryLevel = 0;
    //电池广播
    private BroadcastReceiver levelReceiver;
    //是否提醒
    private boolean remind;
    //是否声音
    private boolean tips;
    //是否震动
    private boolean shock;
    /**
     * Assigned in bind() and used only when the sound switch (tips) is on.
     */
    private SoundManager soundManager;

    private void startForeground() {
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP makes a tap on the notification reuse a MainActivity already on top instead
        // of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent;
        // Android S and later require an explicit mutability flag on a PendingIntent, so the
        // branch takes FLAG_IMMUTABLE there and FLAG_UPDATE_CURRENT on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0x7B, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0x7B, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setContentTitle(getString(R.string.app_name))
                //设置摘要
                .setContentText(getString(R.string.notification_message))
                //设置时间
                .setWhen(System.currentTimeMillis())
                //设置小图标
                .setSmallIcon(R.mipmap.ic_launcher)
                //设置大图标
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent).build();
        // Notification ID 1 pairs with stopForeground(true), which removes this same notification.
        startForeground(1, builder.build());
    }

    private void stopForeground() {
        scheduledThreadPool.shutdown();
        scheduledThreadPool = null;
        stopForeground(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // The scheduler is shut down before the receiver goes, so no further scheduled runs start
        // during teardown.
        stopForeground();
        unregisterReceiver(levelReceiver);
        super.onDestroy();
    }

    private class BatteryLevel implements Runnable {
        @Override
        public void run() {
            // Trial mode skips the BLE report; the level (0–100) fits in a byte without loss.
            if (!MainApplication.getIsTry()) {
                BleProtocol.usbElectricity((byte) batteryLevel);
            }
            // Clearing the USB flag at once makes the alert fire a single time: later runs at
            // level 100 skip it until something sets the flag true again.
            if (batteryLevel >= 100 && remind && MainApplication.getIsUsb()) {
                MainApplication.setIsUsb(false);
                // The alert runs on TaskExecutor after a 500 ms delay, so the scheduler thread is
                // not held up.
                TaskExecutor.executeTask(() -> {
                    TaskExecutor.delay(500);
                    if (shock) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        // The pattern is wait 0, vibrate 500 ms, pause 0, vibrate 500 ms, so about
                        // one second in total; repeat -1 plays it once.
                        long[] timings = new long[]{0, 500, 0, 500};
                        // This overload takes AudioAttributes with alarm usage, so the vibration
                        // is treated as an alarm.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            vibrator.vibrate(timings,
                                    //重复模式(0:无限重复 -1：不重复)
                                    -1,
                                    new AudioAttributes.Builder()
                                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                            .setUsage(AudioAttributes.USAGE_ALARM)
                                            .build());
                        } else {
                            vibrator.vibrate(timings, -1);
                        }
                    }
                    if (tips) {
                        soundManager.lockOn();
                    }
                });
            }
        }
    }

    /**
     * Clients get this binder from onBind; bind() is the service's real start and should be called
     * once per binding.
     */
    public class BatteryBinder extends Binder {
        public void bind() {
            startForeground();
            soundManager = SoundManager.getInstance();
            // Each switch defaults to true when it has never been saved.
            SharedPreferences preferences = getSharedPreferences("sign", MODE_PRIVATE);
            remind = preferences.getBoolean("switchRemind", true);
            tips = preferences.getBoolean("switchTips", true);
            shock = preferences.getBoolean("switchShock", true);

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            levelReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The raw EXTRA_LEVEL is stored as is, falling back to 0 if the extra is
                    // absent, and BatteryLevel compares it with 100.
                    batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                }
            };
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // level right away, well before the first scheduled run.
            registerReceiver(levelReceiver, filter);

            // The first run comes 10 seconds after bind(), then one every 5 seconds at a fixed
            // rate.
            scheduledThreadPool.scheduleAtFixedRate(new BatteryLevel(), 10, 5, TimeUnit.SECONDS);
        }
    }
}

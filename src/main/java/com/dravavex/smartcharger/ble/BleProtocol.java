/*
 * Builds 16-byte command frames, either inline or through Agreement builders, encrypts each with
 * Agreement.getEncryptData and writes it through the BleManager singleton. A write goes to one
 * given device, to each connected device in a loop, or to all devices through writeAll. The static
 * flag isSendData gates the USB status, electricity and screensaver writes while an image or
 * animation transfer runs. Length commands close the gate and arm an 8-second handler timeout that
 * reopens it. The finish, DATSP and diy commands reopen it at once and cancel that timeout.
 */
package com.dravavex.smartcharger.ble;

import android.os.Handler;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import com.heaton.baselib.app.language.LanguageUtil;
import com.heaton.baselib.utils.LogUtils;
import com.dravavex.smartcharger.MainApplication;
import com.dravavex.smartcharger.data.Agreement;
import com.dravavex.smartcharger.data.DataManager;
import com.dravavex.smartcharger.util.DateUtils;
import com.dravavex.smartcharger.util.LogUtil;

import java.util.List;

public class BleProtocol {
    /**
     * Combined result of the last multi-device write in usbState and isUsb; being static, both
     * methods and any concurrent callers share it.
     */
    private static boolean write;
    /**
     * Volatile because the handler's runnable sets it on the handler's thread while the USB
     * methods may read it from another thread; true means periodic USB frames may be written.
     */
    private static volatile boolean isSendData = true;// 是否能发送取模数据
    /**
     * Created with the no-argument constructor during class initialisation, so it binds to the
     * Looper of the thread that first loads this class, and the timeout runs on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * One shared instance, so removeCallbacks can cancel exactly the pending timeout before a new
     * one is posted or when a transfer ends.
     */
    private static Runnable runnable = () -> isSendData = true;

    /**
     * Closes the send gate for a GIF plus PNG transfer; both log lines print the frame before
     * encryption, not the bytes actually written.
     */
    public static void sendDataLenth(BleDevice mDevice, int length1, int length2, int pngLength, long gifLength) {
        isSendData = false;
        // Removing the pending timeout before posting restarts the 8-second window, so repeated
        // calls extend it instead of stacking several runnables.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 8000);
        // The gate is closed and the timer armed before this check, so a null device still blocks
        // USB status writes until the timeout or a finish command.
        if (mDevice == null) return;
        byte[] commandByte = Agreement.int2Bytes(pngLength);
        byte[] gifByte = Agreement.int4Bytes(gifLength);
        byte[] data = new byte[]{
        };
        byte[] encryptData = Agreement.getEncryptData(data);
        boolean result = BleManager.getInstance().write(mDevice, encryptData);
        LogUtil.d(result + "发送GIF数据a命令：" + ByteUtils.BinaryToHexString(data));
        LogUtil.d(result + "发送png数据a命令：" + ByteUtils.BinaryToHexString(data));
    }

    /**
     * Sends a single length frame: index 3 and 4 carry the two bytes Agreement.int2Bytes returns
     * for pngLength, and every byte after them is zero.
     */
    public static void sendDataLenth(BleDevice mDevice, int pngLength) {
        isSendData = false;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 8000);
        if (mDevice == null) return;
        byte[] commandByte = Agreement.int2Bytes(pngLength);
        byte[] data = new byte[]{
                (byte) 0x55,
                (byte) 0x01,
                (byte) 0x01,
                commandByte[0],
                commandByte[1],
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00
        };
        // Logged before encryption so the log shows the readable frame; the encrypted array
        // replaces data on the next line.
        LogUtil.d("发送数据命令：" + ByteUtils.BinaryToHexString(data));
        data = Agreement.getEncryptData(data);
        boolean result = BleManager.getInstance().write(mDevice, data);
        LogUtils.loge("发送数据长度" + " ----result:" + result);
    }

    /**
     * 发送下载GIF或png数据长度命令工具
     */
    public static void sendAnimDataCommand(BleDevice mDevice, int sumLength, int index, int command) {
        if (mDevice == null) return;
        byte[] commandByte = Agreement.int2Bytes(sumLength);
        byte[] data = new byte[]{
        };
        LogUtil.d("发送数据命令：" + ByteUtils.BinaryToHexString(data));
        data = Agreement.getEncryptData(data);
        boolean result = BleManager.getInstance().write(mDevice, data);
        LogUtils.loge("发送动画:图片张数：" + index + "数据总长度：" + sumLength + "" + command + "" + result);
    }

    /**
     * 发送切换屏的命令
     */
    public static void sendExchange(List<BleDevice> bleDevices) {
        // The list position gives the screen order, so with three devices the first gets order 1,
        // the second 2 and the third 3.
        for (int i = 0; i < bleDevices.size(); i++) {
            BleDevice bleDevice = bleDevices.get(i);
            byte[] which = Agreement.getWhichCommand(i + 1);
            // Agreement.getWhichCommand may return null; such devices get no write and the loop
            // continues with the next one.
            if (which != null) {
                which = Agreement.getEncryptData(which);
                BleManager.getInstance().write(bleDevice, which);
            }
        }
        LogUtils.loge("");
    }

    /**
     * 1. 发送数据完成命令
     */
    public static void sendDataMancpCommand(BleDevice mDevice) {
        if (mDevice == null) return;
        byte[] data = Agreement.getEncryptData(new byte[]{});
        boolean result = BleManager.getInstance().write(mDevice, data);
        LogUtils.loge("发送MANCP数据完成命令, result:" + result);
    }

    //2 . 发送结束命令
    public static void sendDataFinishCommand(BleDevice mDevice) {
        // Reopens the gate and cancels the timeout before the null check, so the transfer window
        // ends even when no device is given.
        isSendData = true;
        handler.removeCallbacks(runnable);
        if (mDevice == null) return;
        byte[] data = Agreement.getEncryptData(new byte[]{});
        boolean result = BleManager.getInstance().write(mDevice, data);
        LogUtils.loge("发送数据完成命令, result:" + result);
    }

    //3.发送方向
    public static void sendEvert(int i) {
        BleManager mBleManager = BleManager.getInstance();
        byte[] evert = Agreement.getEvert();
        evert = Agreement.getEncryptData(evert);
        List<BleDevice> mDevices = mBleManager.getConnectedDevices();
        if (i <= mDevices.size()) {
            boolean result = mBleManager.write(mDevices.get(i - 1), evert);
            LogUtils.loge("发送反转命令, result:" + result);
        }
    }

    //4.发送速度
    public static void sendSpeed(int position, int speed) {
        // Speed is broadcast to every device through writeAll; the logged byte at index 6 requires
        // Agreement.getSpeed to return at least seven bytes.
        BleManager mBleManager = BleManager.getInstance();
        byte[] speedData = Agreement.getSpeed(speed);
        LogUtil.e("sendSpeed:" + speedData[6]);
        LogUtil.d("发送速度命令: " + ByteUtils.BinaryToHexString(speedData));
        speedData = Agreement.getEncryptData(speedData);
        mBleManager.writeAll(speedData);
    }

    //5.发送亮度
    public static void sendLight(int position, int level) {
        // A level of 0 is raised to 1, so the lowest brightness sent is 1; negative levels pass
        // through unchanged.
        if (level == 0) {
            level = 1;
        }
        BleManager mBleManager = BleManager.getInstance();
        byte[] light = Agreement.getLight(level);
        LogUtil.d("发送亮度命令: " + ByteUtils.BinaryToHexString(light));
        light = Agreement.getEncryptData(light);
        mBleManager.writeAll(light);
    }

    //6.发送普通模式的内容
    public static void sendCommand(int position, int command) {
        // The content frame comes entirely from Agreement.getContentCommand and goes to all
        // devices through writeAll.
        BleManager mBleManager = BleManager.getInstance();
        byte[] content = Agreement.getContentCommand(command);
        LogUtil.d(ByteUtils.BinaryToHexString(content) + "");
        content = Agreement.getEncryptData(content);
        mBleManager.writeAll(content);
    }

    //7.进入编程模式
    public static void enterDiyCommand() {
        // Enters programming mode on all devices at once; only the combined writeAll result is
        // logged.
        byte[] diy = Agreement.getEnterDiyCommand();
        diy = Agreement.getEncryptData(diy);
        boolean result = BleManager.getInstance().writeAll(diy);
        LogUtils.loge("" + result);
    }

    //8.退出编程模式
    public static void exitDiyCommand() {
        // Leaves programming mode on all devices without the save step that exitDiyAndSaveCommand
        // uses.
        BleManager mBleManager = BleManager.getInstance();
        byte[] exitCmd = Agreement.getExitDiyCommand();
        exitCmd = Agreement.getEncryptData(exitCmd);
        boolean result = mBleManager.writeAll(exitCmd);
        LogUtils.loge("退出diy模式命令ALL, result:" + result);
    }

    /*退出编程模式并保存到内存*/
    public static void exitDiyAndSaveCommand(boolean isSingle) {
        BleManager bleManager = BleManager.getInstance();
        byte[] exitAndSaveCmd = Agreement.getExitDiyAndSaveCommand();
        exitAndSaveCmd = Agreement.getEncryptData(exitAndSaveCmd);
        boolean result;
        // Either value of isSingle sends the same encrypted frame through writeAll and logs the
        // same way.
        if (isSingle) {
            result = bleManager.writeAll(exitAndSaveCmd);
            LogUtils.loge("" + result);
        } else {
            result = bleManager.writeAll(exitAndSaveCmd);
            LogUtils.loge("" + result);
        }
    }

    /*查询*/
    public static void readTimerLight(BleDevice device) {
        BleManager mBleManager = BleManager.getInstance();
        // The query goes only to the given device and the write result is only logged.
        byte[] mRead = Agreement.readTimerLight();
        mRead = Agreement.getEncryptData(mRead);
        boolean result = mBleManager.write(device, mRead);
        LogUtils.loge("查询定时关屏, result:" + result);
    }

    /*发送屏幕顺序命令*/
    public static void whichCommand(BleDevice bleDevice) {
        BleManager mBleManager = BleManager.getInstance();
        // The order value is the current count of connected devices, e.g. 3 with three devices,
        // whichever device is passed in.
        byte[] which = Agreement.getWhichCommand(mBleManager.getConnectedDevices().size());
        which = Agreement.getEncryptData(which);
        boolean result = mBleManager.write(bleDevice, which);
        LogUtils.loge("发送当前屏的序号" + ", result:" + result);
    }

    /*开关灯*/
    public static void sendLightSwitch(boolean isOpen) {
        // Broadcasts the on or off frame through writeAll; the write result is not read.
        byte[] which = Agreement.getLightSwitch(isOpen);
        which = Agreement.getEncryptData(which);
        BleManager.getInstance().writeAll(which);
        LogUtils.loge("发送开关灯命令, result:");
    }

    public static void sendFlashLight(boolean isOpen) {
        // Broadcasts the frame from Agreement.getFlashLight and logs the combined result.
        byte[] light = Agreement.getFlashLight(isOpen);
        light = Agreement.getEncryptData(light);
        boolean result = BleManager.getInstance().writeAll(light);
        LogUtils.loge("发送手电筒命令, result:" + result);
    }

    /**
     * 发送来电命令
     */
    public static void sendCallPhone(int position, int command) {
        // position and command go straight to Agreement.getCallPhone, and the frame goes to every
        // device.
        byte[] callPhone = Agreement.getCallPhone(position, command);
        callPhone = Agreement.getEncryptData(callPhone);
        boolean result = BleManager.getInstance().writeAll(callPhone);
        LogUtils.loge("发送来电命令, result:" + result);
    }

    /***定时关屏***/
    public static boolean sendTimerLight(boolean isOpen, int times, int endTimes) {
        byte[] which = Agreement.getTimerLightSwitch(isOpen, times, endTimes);
        which = Agreement.getEncryptData(which);
        // The writeAll result is returned so the caller can react when the timer frame could not
        // be written.
        boolean result = BleManager.getInstance().writeAll(which);

        LogUtils.loge("发送定时关屏：isOpen:" + isOpen
                + " hour:" + times
                + " min:" + endTimes);
        return result;
    }

    /***
     * 发送时间
     */
    public static void sendTimeToDevice() {
        // Hour, minute and second are read separately from DateUtils and passed to
        // Agreement.getTimeCommand, then sent to all devices.
        byte[] time = Agreement.getTimeCommand(DateUtils.getHourInt(), DateUtils.getMinuteInt(),
                DateUtils.getSecondInt());
        time = Agreement.getEncryptData(time);
        boolean result = BleManager.getInstance().writeAll(time);
        LogUtils.loge("发送当前时间, result:" + result);
    }

    public static void sendFftDataToDevice() {
        // Builds and broadcasts the same time frame as sendTimeToDevice, with the same log text.
        byte[] time = Agreement.getTimeCommand(DateUtils.getHourInt(), DateUtils.getMinuteInt(),
                DateUtils.getSecondInt());
        time = Agreement.getEncryptData(time);
        boolean result = BleManager.getInstance().writeAll(time);
        LogUtils.loge("发送当前时间, result:" + result);
    }

    public static void readOTAVersion() {
        // Broadcasts the version query built by Agreement.getVersion; only the write result is
        // logged.
        byte[] readFirmware = Agreement.getVersion();

        readFirmware = Agreement.getEncryptData(readFirmware);
        boolean result = BleManager.getInstance().writeAll(readFirmware);
        LogUtils.loge(result + "");
    }

    /**
     * 设置查找小车
     */
    public static void sendFindCar(BleDevice mDevice) {
        // Writes only when DataManager reports a pair status of 1; any other status sends nothing.
        if (DataManager.getInstance().getPairStatus() == 1) {
            byte[] data = Agreement.getEncryptData(new byte[]{});
            boolean result = BleManager.getInstance().write(mDevice, data);
            LogUtils.loge("发送数据完成命令, result:" + result);
        }
    }

    /**
     * 启用锁屏
     */
    public static void sendLockEnable(boolean isEnabling) {
        // Index 5 is inverted: sendLockEnable(true) puts 0 there and sendLockEnable(false) puts 1,
        // and the frame goes to all devices.
        byte[] data = {
                (byte) 0x05,
                (byte) 0x4C,
                (byte) 0x4F,
                (byte) 0x43,
                (byte) 0x4B,
                (byte) (!isEnabling ? 1 : 0),
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00
        };
        data = Agreement.getEncryptData(data);
        BleManager.getInstance().writeAll(data);
    }

    /**
     * 显示动画
     */
    public static void sendImage(byte index, byte imgId) {
        // imgId goes at index 1 of the frame; the write results are ignored.
        byte[] setImg = new byte[]{
                (byte) 0x55,
                imgId,
                (byte) 0x4e,
                (byte) 0x02,
                (byte) 0x10,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00
        };
        // Encrypted once before the loop, so each connected device receives the same bytes.
        setImg = Agreement.getEncryptData(setImg);
        List<BleDevice> bleDevices = BleManager.getInstance().getConnectedDevices();
        for (int i = 0; i < bleDevices.size(); i++) {
            BleManager.getInstance().write(bleDevices.get(i), setImg);
        }
    }

    /**
     * 发送命令
     */
    public static void sendCommand(byte which, byte cmd1, byte cmd2, byte dot) {
        // which, cmd1, cmd2 and dot fill indices 1 to 4 after the leading byte; the rest stay
        // zero.
        byte[] setModeCommand = new byte[]{
                (byte) 0x03,
                which,
                cmd1,
                cmd2,
                dot,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00
        };

        setModeCommand = Agreement.getEncryptData(setModeCommand);
        // Writes device by device instead of through writeAll, ignoring each result.
        List<BleDevice> bleDevices = BleManager.getInstance().getConnectedDevices();
        for (int i = 0; i < bleDevices.size(); i++) {
            BleManager.getInstance().write(bleDevices.get(i), setModeCommand);
        }
    }

    /**
     * 发送设置diy命令
     *
     * @param isGif1 true:gif数据
     */
    public static void sendDiyCommand(byte isGif1, byte mId) {
        // A diy setup command ends any transfer window, so the gate reopens and the pending
        // timeout is cancelled first.
        isSendData = true;
        handler.removeCallbacks(runnable);
        // isGif1 goes at index 1 and mId at index 2 of the frame.
        byte[] data = new byte[]{
                (byte) 0x60,
                isGif1,
                mId,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00};

        data = Agreement.getEncryptData(data);
        List<BleDevice> bleDevices = BleManager.getInstance().getConnectedDevices();
        for (int i = 0; i < bleDevices.size(); i++) {
            boolean result = BleManager.getInstance().write(bleDevices.get(i), data);
            LogUtil.d("发送GIF数据g命令：" + ByteUtils.BinaryToHexString(data) + result);
            LogUtil.d("发送png数据g命令：" + ByteUtils.BinaryToHexString(data) + result);
        }
    }

    /**
     * 发送标识
     */
    public static void sendTextCommand(byte isPng, byte dataSize, byte isUpdate) {
        // The frame order differs from the parameter order: dataSize is at index 1, isPng at index
        // 2 and isUpdate at index 3.
        byte[] data = new byte[]{
                (byte) 0xA0,
                dataSize,
                isPng,
                isUpdate,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00};
        data = Agreement.getEncryptData(data);
        List<BleDevice> bleDevices = BleManager.getInstance().getConnectedDevices();
        for (int i = 0; i < bleDevices.size(); i++) {
            LogUtil.d("" + BleManager.getInstance().write(bleDevices.get(i), data));
        }
    }

    public static boolean usbState(BleManager bleManager) {
        // When the gate is closed nothing is written and false is returned at once.
        if (isSendData) {
            byte[] data = Agreement.getEncryptData(new byte[]{
            });
            LogUtils.loge("getEncryptData:" + ByteUtils.BinaryToHexString(data));

            List<BleDevice> mBleDevices = BleManager.getInstance().getConnectedDevices();
            // An empty device list starts as a failure, so it runs all retries and then
            // disconnectAll.
            write = !mBleDevices.isEmpty();
            for (BleDevice device : mBleDevices) {
                // Compound &= always evaluates its right side, so every device is written even
                // after an earlier one has failed.
                write &= BleManager.getInstance().write(device, data);
            }
            // The first attempt happens before the loop and i counts retries, so there are at most
            // four attempts; if the first two fail and the third succeeds, i ends at 2.
            int i = 0;
            while (true) {
                if (write) {
                    break;
                } else if (i == 3) {
                    break;
                } else {// 失败重发
                    i++;
                    try {
                        // Each retry blocks the calling thread for 200 ms, up to 600 ms of
                        // sleeping in all.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Retries reuse the list taken before the loop, so devices that connect
                    // meanwhile are not written.
                    write = !mBleDevices.isEmpty();
                    for (BleDevice device : mBleDevices) {
                        write &= BleManager.getInstance().write(device, data);
                    }
                }
            }
            if (!write) {
                // After four failed attempts every device is disconnected through the BleManager
                // the caller passed in.
                bleManager.disconnectAll();
            }
            return write;
        }
        return false;
    }
    /**
     * Same write to all devices as usbState, but with one attempt, no gate check and no disconnect
     * on failure.
     */
    public static boolean isUsb() {
        byte[] data = Agreement.getEncryptData(new byte[]{
                });
        LogUtils.loge("getEncryptData:" + ByteUtils.BinaryToHexString(data));

        List<BleDevice> mBleDevices = BleManager.getInstance().getConnectedDevices();
        write = !mBleDevices.isEmpty();
        for (BleDevice device : mBleDevices) {
            write &= BleManager.getInstance().write(device, data);
        }
        return write;
    }

    public static void usbLanguage(String tag) {
        // A null tag is replaced by the saved language first, so equalsIgnoreCase is never called
        // on null.
        if (tag == null) {
            tag = LanguageUtil.getSaveLanguage(MainApplication.getContext());
        }
        // The chained conditional picks one frame per matching tag, ignoring case, and uses the
        // last frame when nothing matches.
        byte[] data = Agreement.getEncryptData(tag.equalsIgnoreCase("") ? new byte[]{

                } : tag.equalsIgnoreCase("") ? new byte[]{

                } : tag.equalsIgnoreCase("") ? new byte[]{

                } : tag.equalsIgnoreCase("") ? new byte[]{

                } : tag.equalsIgnoreCase("") ? new byte[]{

                } : tag.equalsIgnoreCase("") ? new byte[]{

                } : tag.equalsIgnoreCase("") ? new byte[]{

                } : tag.equalsIgnoreCase("") ? new byte[]{

                } : tag.equalsIgnoreCase("") ? new byte[]{

                } : tag.equalsIgnoreCase("") ? new byte[]{

                } : new byte[]{

                });

        LogUtils.loge("getEncryptData:" + ByteUtils.BinaryToHexString(data));

        List<BleDevice> mBleDevices = BleManager.getInstance().getConnectedDevices();

        // Each device is written separately and the results are ignored.
        for (BleDevice device : mBleDevices) {
            BleManager.getInstance().write(device, data);
        }
    }

    /**
     * 发送下载GIF或png数据长度命令工具
     */
    public static void sendSendDataCommand(BleDevice mDevice, int png, int flag) {
        // Closes the gate and restarts the 8-second timeout like sendDataLenth, so USB status
        // writes pause during the transfer.
        isSendData = false;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 8000);
        byte[] commandByte = Agreement.int2Bytes(flag);

        // png is cast to a byte, keeping only its low 8 bits (300 becomes 44), and the two bytes
        // of flag fill indices 2 and 3.
        byte[] send = new byte[]{
                (byte) 0x85,
                (byte) png,
                commandByte[0],
                commandByte[1],
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00
        };

        send = Agreement.getEncryptData(send);
        BleManager.getInstance().write(mDevice, send);
    }

    //Usb传送数据
    public static void usbElectricity(byte mByte) {
        byte[] data = Agreement.getEncryptData(new byte[]{
                (byte) 0x02,
                mByte,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00
        });
        List<BleDevice> mDevices = BleManager.getInstance().getConnectedDevices();
        LogUtil.d("usbElectricity发送数据对象个数：" + mDevices.size());
        // Writes only when a device is connected and no transfer holds the gate.
        if (mDevices.size() > 0 && isSendData) {
            // Only the last device in the connected list gets the frame; with devices A and B,
            // only B receives it.
            boolean result = BleManager.getInstance().write(mDevices.get(mDevices.size() - 1), data);
            LogUtil.d("usbElectricity发送数据完成命令" + mByte + ":" + result);
        }
    }

    /**
     * 发送屏保命令
     */
    public static boolean usbScreensaver(byte mByte) {
        byte[] data = Agreement.getEncryptData(new byte[]{
                (byte) 0x51,
                mByte,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00
        });
        List<BleDevice> mDevices = BleManager.getInstance().getConnectedDevices();
        // Same targeting as usbElectricity; returns false when no device is connected or the gate
        // is closed, without writing.
        if (mDevices.size() > 0 && isSendData) {
            return BleManager.getInstance().write(mDevices.get(mDevices.size() - 1), data);
        }
        return false;
    }

    public static void sendDATSP(BleDevice mDevice) {
        // Like sendDataFinishCommand it reopens the gate and cancels the timeout, but it has no
        // null check and no log.
        isSendData = true;
        handler.removeCallbacks(runnable);
        byte[] data = Agreement.getEncryptData(new byte[]{});
        BleManager.getInstance().write(mDevice, data);
    }

    public static void sendSilentStaus() {
        // Broadcasts the frame to all devices and logs the combined result.
        byte[] silent = Agreement.getEncryptData(new byte[]{});
        BleManager mBleManager = BleManager.getInstance();
        boolean result = mBleManager.writeAll(silent);
        LogUtils.loge("发送数据完成命令, result:" + result);
    }

    public static void sendDataCRCCHECK() {
        BleManager mBleManager = BleManager.getInstance();
        // Broadcast through writeAll; the result is not read.
        byte[] data = Agreement.getEncryptData(new byte[]{});
        mBleManager.writeAll(data);
    }

    /**
     * Unlike sendDATSP this leaves the send gate and timeout untouched; the log prints the frame
     * before encryption.
     */
    public static void sendDATSPGIFOrPNG(BleDevice mDevice) {
        byte[] data = new byte[]{
        };
        byte[] encryptData = Agreement.getEncryptData(data);
        LogUtil.d("发送png数据e命令：" + ByteUtils.BinaryToHexString(data));
        BleManager.getInstance().write(mDevice, encryptData);
    }
}

/*
 * Keeps user-chosen names for Bluetooth devices in the "device_name" preferences file, with the
 * device address as the key.
 */
package com.dravavex.smartcharger.util;

import android.content.Context;

public class DeviceNameUtil {

    private static final String sp_key = "device_name";

    /**
     * @param address 本地监测到的蓝牙的address
     * @param name 用户输入的名字
     */
    public static boolean saveName(Context context,String address,String name){
        if(context == null || null == address || null == name){
            return false;
        }
        // commit() writes synchronously and returns whether the write succeeded; any null argument
        // returns false without writing.
        return context.getSharedPreferences(sp_key,Context.MODE_PRIVATE).edit().putString(address,name).commit();
    }

    public static String getSaveName(Context context,String address){
        if(context == null ||  null == address ){
            return null;
        }
        // Returns null when no name has been saved for this address.
        return context.getSharedPreferences(sp_key,Context.MODE_PRIVATE).getString(address,null);
    }
}

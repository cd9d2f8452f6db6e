/*
 * Collects identifiers for the current device. getDeviceInfo returns a JSON string with the Wi-Fi
 * MAC and a device id chosen by a fallback chain that consults isPermissionGranted. getDeviceId
 * hashes telephony and settings identifiers into a stable UUID string.
 */
package com.store.app.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    @SuppressLint("NewApi")
    public static boolean isPermissionGranted(Context context, String permission) {
        // From API 23 on this returns false without asking the package manager, so getDeviceInfo
        // skips the IMEI on those versions.
        if (Build.VERSION.SDK_INT >= 23) {

            return false;
        } else {
            // Below API 23 permissions are granted at install time, so a manifest check through
            // checkPermission is enough.
            int isExist = context.getPackageManager().checkPermission(permission, context.getPackageName());
            if (isExist == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 获取设备信息(含IMEI和MAC地址)
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;
            // device_id stays null unless the permission check passes.
            if (isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                device_id = tm.getDeviceId();
            }
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            // The MAC fills a missing device id unless it equals 02:00:00:00:00:00, the fixed
            // value newer Android versions report when the real address is hidden; ANDROID_ID is
            // the last resort below.
            if (TextUtils.isEmpty(device_id) && !"02:00:00:00:00:00".equals(mac)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            // Any exception along the way makes the method return null rather than partial JSON.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 得到全局唯一UUID
     */
    public static String getDeviceId(Context context) {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so the hashCode calls
        // below never see null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The same three inputs always give the same UUID. ANDROID_ID's hash fills the high 64
        // bits. The low 64 bits combine the device id hash, shifted up 32, with the SIM serial
        // hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();

        return deviceId;
    }

    /**
     * 获取机型信息
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }
}

/*
 * Produces a device identifier: the telephony device id when it is non-blank, otherwise a MAC
 * address. readDeviceMAC tries the Wi-Fi connection info, then interface wlan0, then eth0, moving
 * on only while the result is still blank.
 */
package com.dortelio.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Utils for finding application unique device id
 */
public class IdUtils {

    public static String readDeviceMAC(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        String macAddress = wInfo.getMacAddress();

        // The negated isNotBlank means blank, null included; Utils.getMACAddress returns "" rather
        // than null, so the final eth0 result may be empty.
        if (!StringUtils.isNotBlank(macAddress)) {
            String wlanMacAddress = Utils.getMACAddress("wlan0");
            if (StringUtils.isNotBlank(wlanMacAddress)) {
                macAddress = wlanMacAddress;
            } else {
                macAddress = Utils.getMACAddress("eth0");
            }
        }

        return macAddress;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (!StringUtils.isNotBlank(deviceId)) {
            deviceId = readDeviceMAC(context);
        }
        return deviceId;
    }


}

package com.calnotix.audiorecord;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Kind of the active network: 0 none, 1 wap, 2 2G, 3 3G/4G/5G, 4 wifi or cable.
 */
public class GetNetWorkState {

    public static int getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than mobile counts as 4.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 4;
        }
        String extra = info.getExtraInfo();
        // Wap is checked before the subtype, so a wap connection is 1 whatever its generation.
        if (extra != null && extra.toLowerCase().contains("wap")) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            // Unlisted and unknown subtypes count as 3.
            default:
                return 3;
        }
    }
}

package com.calnotix.audiorecord.utils;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns headset broadcasts into the input the listener should switch to: "head" for a plugged
 * wired headset, "blue" for a connected Bluetooth headset, "mic" when either goes away.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    private HeadsetPlugListener mListener;

    public HeadsetPlugReceiver(HeadsetPlugListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with no listener or no action are ignored.
        if (mListener == null || action == null) {
            return;
        }
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // A missing "state" is ignored rather than read as 0, which would report "mic".
            if (!intent.hasExtra("state")) {
                return;
            }
            // Any state other than 1 (plugged) reports "mic".
            mListener.onSuccess(intent.getIntExtra("state", 0) == 1 ? "head" : "mic");
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing state counts as disconnected and reports "mic".
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            // connecting/disconnecting are passing states, nothing to switch yet
            if (state == BluetoothProfile.STATE_CONNECTED) {
                mListener.onSuccess("blue");
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                mListener.onSuccess("mic");
            }
        }
    }

    public interface HeadsetPlugListener {
        void onSuccess(String type);
    }
}

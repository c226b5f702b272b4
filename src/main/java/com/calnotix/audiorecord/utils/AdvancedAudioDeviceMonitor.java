/*
 * Watches audio device hot-plug events through AudioManager and reports to a deviceChangeListener
 * a localized status string plus a device name for the input now in use. startMonitoring builds an
 * AudioDeviceCallback and registers it. On an add event, the callback first checks the newly added
 * devices and then all current input devices. It checks them in a fixed priority order: USB
 * device, wired or USB headset, Bluetooth, built-in mic. Only the first match is reported. On a
 * removal event it always reports the phone mic. stopMonitoring unregisters the callback stored by
 * startMonitoring, so it only has an effect after startMonitoring has run.
 */
package com.calnotix.audiorecord.utils;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.listenr.deviceChangeListener;

public class AdvancedAudioDeviceMonitor {
    /**
     * Kept only to resolve the localized status strings passed to the listener.
     */
    private Context context;
    private AudioDeviceCallback audioDeviceCallback;
    /**
     * Looked up once in the constructor and reused by both the callback and stopMonitoring.
     */
    private AudioManager audioManager;
    public AdvancedAudioDeviceMonitor(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only the newest callback is kept in the field, so stopMonitoring must run between repeated
     * calls or the older callback can no longer be unregistered.
     */
    public void startMonitoring(deviceChangeListener listener) {
        audioDeviceCallback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                // A fresh snapshot of every input device is taken on each event, so the later
                // checks also see devices that were already attached before this event.
                AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
                // 检查外接设备（USB）
                for (AudioDeviceInfo device : addedDevices) {
                    // isSource limits the check to inputs. The first USB device among the added
                    // ones wins, and the return means each event produces at most one listener
                    // call.
                    if (device.isSource() && device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
                        if (listener != null) {
                            // getProductName yields a CharSequence, which is converted to a plain
                            // String for the listener.
                            String deviceName = device.getProductName().toString();
                            listener.change(context.getString(R.string.外接设备已连接), deviceName);
                        }
                        return;
                    }
                }
                 // When nothing USB was just added, this falls back to any USB input already
                 // attached.
                 for (AudioDeviceInfo device : audioDevices) {
                    if (device.isSource() && device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
                        if (listener != null) {
                            String deviceName = device.getProductName().toString();
                            listener.change(context.getString(R.string.外接设备已连接), deviceName);
                        }
                        return;
                    }
                }

                // 检查有线耳机
                for (AudioDeviceInfo device : audioDevices) {
                    // A device must pass isActiveInputType and also be one of the headset types.
                    // For example, a plugged-in TYPE_USB_HEADSET skips both USB loops, which only
                    // match TYPE_USB_DEVICE, and is reported here.
                    if (device.isSource() && isActiveInputType(device.getType())) {
                        if (device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET ||
                                device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET||
                                device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                            if (listener != null) {
                                String deviceName = device.getProductName().toString();
                                listener.change(context.getString(R.string.有线耳机已连接), deviceName);
                            }
                            return;
                        }
                    }
                }

                // 检查蓝牙设备
                for (AudioDeviceInfo device : audioDevices) {
                    // This step is reached only if no USB or headset input matched. A device still
                    // has to pass isActiveInputType, as TYPE_BLUETOOTH_SCO does.
                    if (device.isSource() && isActiveInputType(device.getType())) {
                        if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                                device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET||
                                device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO){
                            if(listener != null) {
                                String deviceName = device.getProductName().toString();
                                listener.change(context.getString(R.string.蓝牙耳机已连接), deviceName);
                            }
                            return;

                        }
                    }
                }

                // 检查内置麦克
                for (AudioDeviceInfo device : audioDevices) {
                    // The built-in mic is the last concrete choice, reached only when no external
                    // input matched above.
                    if (device.isSource() && device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                        if (listener != null) {
                            String deviceName = device.getProductName().toString();
                            listener.change(context.getString(R.string.手机麦克已连接), deviceName);
                        }
                        return;
                    }
                }

                // 如果没有符合条件的设备
                if (listener != null) {
                    // Fallback when no input matched: the fixed name "Mic" is sent with the
                    // unknown-device label.
                    listener.change(context.getString(R.string.未知设备), "Mic");
                }
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                // removedDevices is not inspected, so any removal, even of an output, reports the
                // phone mic.
                if (listener != null) {
                    listener.change(context.getString(R.string.手机麦克已连接), "Mic");
                }
            }
        };

        // 注册回调
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
    }


    public void stopMonitoring() {
        // Guards against calling stop before start, when no callback exists yet.
        if (audioDeviceCallback != null) {
            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
        }
    }

    /**
     * Maps an AudioDeviceInfo type constant to a Chinese display label. Types not listed fall to
     * the default label.
     */
    private String getDeviceTypeName(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return "内置听筒";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return "内置扬声器";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "蓝牙通话设备";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return "蓝牙媒体设备";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return "有线耳机";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "有线头戴耳机";
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return "USB设备";
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
                return "USB配件模式设备";
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return "USB耳机";
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                return "模拟线路连接";
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                return "数字线路连接";
            case AudioDeviceInfo.TYPE_DOCK:
                return "数字底座";
            case AudioDeviceInfo.TYPE_IP:
                return "IP网络设备";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return "内置麦克风";
            case AudioDeviceInfo.TYPE_FM_TUNER:
                return "FM调谐器";
            case AudioDeviceInfo.TYPE_FM:
                return "FM发射设备";
            case AudioDeviceInfo.TYPE_TV_TUNER:
                return "电视调谐器";
            case AudioDeviceInfo.TYPE_TELEPHONY:
                return "电话网络";
            case AudioDeviceInfo.TYPE_AUX_LINE:
                return "辅助线路";
            case AudioDeviceInfo.TYPE_HDMI:
                return "HDMI";
            case AudioDeviceInfo.TYPE_HDMI_ARC:
                return "HDMI ARC(音频回传通道)";
            case AudioDeviceInfo.TYPE_HDMI_EARC:
                return "HDMI eARC(增强音频回传通道)";
            case AudioDeviceInfo.TYPE_BUS:
                return "外部音频系统";
            case AudioDeviceInfo.TYPE_HEARING_AID:
                return "助听器";
            case AudioDeviceInfo.TYPE_REMOTE_SUBMIX:
                return "远程子混音设备";
            case AudioDeviceInfo.TYPE_UNKNOWN:
                return "未知设备";
            case AudioDeviceInfo.TYPE_DOCK_ANALOG:
                return "模拟底座";
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
                return "BLE耳机";
            case AudioDeviceInfo.TYPE_BLE_SPEAKER:
                return "BLE扬声器";
            case AudioDeviceInfo.TYPE_BLE_BROADCAST:
                return "BLE广播组";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE:
                return "安全内置扬声器";
            default:
                return "未知道设备";
        }
    }
    /**
     * Five types count as active inputs. TYPE_BLUETOOTH_A2DP and TYPE_WIRED_HEADPHONES are not
     * among them.
     */
    private boolean isActiveInputType(int type){
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_WIRED_HEADSET||
                type == AudioDeviceInfo.TYPE_USB_HEADSET || type == AudioDeviceInfo.TYPE_BLE_HEADSET
                || type == AudioDeviceInfo.TYPE_BUILTIN_MIC;
    }

}

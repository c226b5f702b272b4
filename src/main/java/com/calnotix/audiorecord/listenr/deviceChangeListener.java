/*
 * Callback passing two text values to its listener.
 */
package com.calnotix.audiorecord.listenr;

/**
 * 类描述: 设备改变设备的接口回调
 */
public interface deviceChangeListener {
    void change(String temptxt, String currentNumText);
}

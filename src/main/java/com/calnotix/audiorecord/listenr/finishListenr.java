/*
 * Single no-argument callback signalling that an operation finished.
 */
package com.calnotix.audiorecord.listenr;

/**
 * 类描述：通用的接口回调
 */
public interface finishListenr {
    void onFinish();
}

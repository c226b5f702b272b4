/*
 * A singleton that opens a Bluetooth SCO audio link for recording and reports the outcome through
 * IBluetoothConnectListener. openSco restarts SCO on a worker thread and registers a receiver for
 * SCO audio state broadcasts. Each broadcast reports success or an error and schedules another
 * startBluetoothSco five seconds later through mHandler. closeSco cancels that pending restart,
 * unregisters the receiver and turns SCO off.
 */
package com.calnotix.audiorecord.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.calnotix.audiorecord.errorlog;

public class BluetoothUtil {
	private String TAG = "BluetoothUtil";
	private int mConnectIndex = 0;//连接的次数
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that first builds the singleton.
	 */
	private Handler mHandler = new Handler();//用于延时重新开启SCO,通过runnable来定义要执行的内容
	private Runnable mRunnable = new Runnable() {//要重复运行的内容
		@Override
		public void run() {
			mAudioManager.startBluetoothSco();//重新开启蓝牙SCO连接
		}
	};
	/**
	 * Static and overwritten by every getInstance call. The constructor reads it, so it must be
	 * set before the instance is created.
	 */
	static Context mContext;
	private AudioManager mAudioManager = null;//音频管理器
	private BroadcastReceiver receiver;
	private static BluetoothUtil mBluetoothUtil;//单例
	private static final int SCO_CONNECT_TIME = 10;

	private BluetoothUtil() {
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);//初始化音频管理器
	}

	/**
	 * The context is replaced on each call even when the instance already exists, so later
	 * receiver registration uses the most recent context.
	 */
	public static BluetoothUtil getInstance(Context context) {//用来拿到连接蓝牙的单例
		mContext = context;
		if (mBluetoothUtil == null) {
			mBluetoothUtil = new BluetoothUtil();
		}
		return mBluetoothUtil;
	}

	IBluetoothConnectListener mBluetoothConnectListener;//蓝牙连接监听器

	public void openSco(final IBluetoothConnectListener listener) {//开启蓝牙SCO连接,通过广播接收连接状态
		// In the unsupported case, onError is called directly on the caller's thread and no
		// receiver is registered.
		if (!mAudioManager.isBluetoothScoAvailableOffCall()) {//判断系统是否支持非通话状态下使用蓝牙SCO
			Log.e(TAG, "系统不支持蓝牙录音");
			listener.onError("Your device no support bluetooth record!");
		} else {
			new Thread(new Runnable() {//开启一个子线程来连接SCO
				@Override
				public void run() {
					mAudioManager.stopBluetoothSco();//先关闭SCO,再重新开启
					mAudioManager.startBluetoothSco();
					mConnectIndex = 0;//重置连接次数
					receiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);//SCO音频连接状态
							boolean isBluetoothScoOn = mAudioManager.isBluetoothScoOn();//蓝牙SCO是否已开启
							Log.i(TAG, "onReceive state=" + state + ",bluetoothScoOn=" + isBluetoothScoOn);
							if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
								Log.e(TAG, "onReceive success!");
								if (!mAudioManager.isBluetoothScoOn()) {//连接成功但SCO未开启时
									mAudioManager.setBluetoothScoOn(true);//开启蓝牙SCO音频
								}
								listener.onSuccess();
							} else {
								Log.e(TAG, "onReceive failed index=" + mConnectIndex);
								listener.onError("open sco failed!");
							}
							// Removing before posting keeps at most one restart pending. Every
							// broadcast, whether success or failure, schedules another one.
							mHandler.removeCallbacks(mRunnable);
							mHandler.postDelayed(mRunnable, 5000);//5秒后重新开启SCO
						}
					};
					// With no Handler given, onReceive runs on the main thread even though
					// registration happens on the worker thread.
					mContext.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
				}
			}).start();
		}
	}

	public void closeSco() {
		try {
			mHandler.removeCallbacks(mRunnable);
			if (receiver != null) {
				mContext.unregisterReceiver(receiver);
			}
			boolean bluetoothScoOn = mAudioManager.isBluetoothScoOn();//判断蓝牙SCO是否开启
			Log.i(TAG, "bluetoothScoOn=" + bluetoothScoOn);
			if (bluetoothScoOn) {
				mAudioManager.setBluetoothScoOn(false);
				mAudioManager.stopBluetoothSco();
			}
			mBluetoothConnectListener = null;
		}catch(Exception e){
			// Any failure during teardown, such as unregistering a receiver that is no longer
			// registered, is only written to the error log.
			errorlog.writelog("closeSco error" + e.toString());
		}
	}

	public interface IBluetoothConnectListener {
		void onSuccess();
		void onError(String msg);
	}
}

/*
 * In AIO mode, doWork posts a message whose handler sets up and starts the shared AudioRecorder,
 * then moves to RecordStepDelay. Other modes go to RecordStepDelay at once. handleAbort removes a
 * pending message, so the recorder is not started and no move happens.
 */
package com.calnotix.audiorecord;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class RecordStepInit extends RecordStep {
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initAudio();
            RecordController.getInstance().setStep(new RecordStepDelay(session));
        }
    };

    public RecordStepInit(Session session) {
        super(session);
    }

    @Override
    public void handleAbort() {
        mHandler.removeMessages(0);
    }

    @Override
    public void doWork() {
        super.doWork();
        if (session.isAioMode()) {
            // A zero delay still defers initAudio to a later looper turn, so setStep and its
            // listener finish before recording starts.
            mHandler.sendEmptyMessageDelayed(0, 0);
        } else {
            RecordController.getInstance().setStep(new com.calnotix.audiorecord.RecordStepDelay(session));
        }
    }


    private void initAudio() {

        AudioRecorder.getInstance().init(session.getTemFile(), false, session.getSampleRate(), session.getAudioSource());

        // The preferred input device is set only when one is stored and the force flag equals "1".
        if (StaticConfig.audioDevice != null && StaticConfig.isForceUseBlueToothHeadset.equals("1")) {
            Log.i("RecordStep", "RecordTask2: audioDevice = " + StaticConfig.audioDevice.getType());
            AudioRecorder.getInstance().setPreferredDevice(StaticConfig.audioDevice);
        }
        // Recording starts only after any device preference is applied.
        AudioRecorder.getInstance().startRecord();

    }
}

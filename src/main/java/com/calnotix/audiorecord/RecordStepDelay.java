/*
 * The constructor posts an empty message at once, and when it is handled the controller moves to
 * RecordStepIdle. handleAbort removes that pending message so the move never happens.
 */
package com.calnotix.audiorecord;

import android.os.Handler;
import android.os.Message;

public class RecordStepDelay extends RecordStep {
    /**
     * Handler() binds to the Looper of the thread creating the step, so the move to idle runs on a
     * later turn of that loop, after setStep has made this step current.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RecordController.getInstance().setStep(new RecordStepIdle(session));
        }
    };

    public RecordStepDelay(Session session) {
        super(session);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void handleAbort() {
       mHandler.removeMessages(0);
    }
}

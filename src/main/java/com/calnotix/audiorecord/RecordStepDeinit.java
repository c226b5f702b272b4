/*
 * In AIO mode, doWork stops and releases the shared AudioRecorder and adds the recorder's sample
 * count to the session's AIO length. In other modes it does nothing.
 */
package com.calnotix.audiorecord;

public class RecordStepDeinit extends RecordStep {
    public RecordStepDeinit(Session session) {
        super(session);
    }

    @Override
    public void doWork() {
        super.doWork();
        if (session.isAioMode()) {
            deinitAudio();
        }
    }

    private void deinitAudio() {
        errorlog.writelog("deinitAudio" + " isAioMode" + "");
        AudioRecorder.getInstance().stopRecord();
        AudioRecorder.getInstance().release();
        session.addAioLength(AudioRecorder.getInstance().samplesRecorded());
    }
}

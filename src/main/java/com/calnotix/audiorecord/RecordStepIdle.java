/*
 * Waits for a record command: handleRecord moves the controller to RecordStepRecording with the
 * same session.
 */
package com.calnotix.audiorecord;

public class RecordStepIdle extends RecordStep {
    public RecordStepIdle(Session session) {
        super(session);
    }

    @Override
    public void handleRecord() {

        errorlog.writelog("session" + session + "");
        RecordController.getInstance().setStep(new RecordStepRecording(session));
    }
}

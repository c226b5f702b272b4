/*
 * Every hook is left as the base no-op, so making this step current changes only the controller's
 * stored step.
 */
package com.calnotix.audiorecord;

public class RecordStepNa extends RecordStep {
    public RecordStepNa(Session session) {
        super(session);
    }
}

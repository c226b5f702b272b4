/*
 * Holds the current step of the recording state machine in a singleton created on first use.
 * setStep stores the new step, notifies the listener, then runs the step's doWork. A listener
 * calling getCurrentStep therefore sees the new step before its work starts, and a step whose
 * doWork calls setStep replaces itself within the same call.
 */
package com.calnotix.audiorecord;

public class RecordController {
    private static RecordController sInstance = null;
    private StepListener mListener = null;
    private RecordStep mCurrentStep;

    private RecordController() {
    }

    public static RecordController getInstance() {
        if (sInstance == null) {
            sInstance = new RecordController();
        }
        return sInstance;
    }

    public void setStep(RecordStep nextStep) {


        errorlog.writelog("setStep" + " nextStep" + nextStep + "");

        mCurrentStep = nextStep;
        updateListener();
        mCurrentStep.doWork();
    }

    public RecordStep getCurrentStep() {
        return mCurrentStep;
    }

    /**
     * Only one listener is kept: a new call replaces the old one, and null turns notifications
     * off.
     */
    public void setListener(StepListener stepListener) {
        mListener = stepListener;
    }

    private void updateListener() {
        errorlog.writelog("updateListener" + "p" + mListener + "");
        if (mListener != null) {
            mListener.onStepChanged();
        }
    }

    public interface StepListener {
        void onStepChanged();
    }

}

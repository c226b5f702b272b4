/*
 * Writes the validated take, from the temp file between the given offsets, to the session output,
 * then moves straight on to RecordStepDelay.
 */
package com.calnotix.audiorecord;

public class RecordStepSave extends RecordStep {

	private long mStartOffset, mEndOffset;
	private boolean isSkipText;
	
	public RecordStepSave(Session session, long startOffset, long endOffset, boolean skiptext) {
		super(session);
		mStartOffset = startOffset;
		mEndOffset = endOffset;
		isSkipText = skiptext;
	}

	@Override
	public void doWork() {
		session.saveOutput(session.getTemFile(), mStartOffset, mEndOffset, isSkipText);
		// Move to next step after saving.
		RecordController.getInstance().setStep(new RecordStepDelay(session));
	}

}

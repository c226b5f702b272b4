/*
 * Drives the live recording step of a session: starting capture, then ending it by stop or abort
 * and choosing the next step. doWork records the recorder's sample count as the start offset;
 * handleStop or handleAbort reads the end offset. Stop hands both offsets to RecordStepValidate.
 * Abort goes to RecordStepDelay, and in AIO mode it first saves the offsets as a segment. In AIO
 * mode the recorder is never started or stopped here, so offsets come from a recorder that keeps
 * running.
 */
package com.calnotix.audiorecord;

import android.util.Log;

public class RecordStepRecording extends RecordStep {

	private long mStartOffset = 0, mEndOffset = 0;

	public RecordStepRecording(Session session) {
		super(session);
	}

	@Override
	public void doWork() {

		// Outside AIO mode each take gets a freshly initialised recorder writing to the session's
		// temp file; the Bluetooth preference applies only when a device is set and the flag
		// equals "1".
		if (!session.isAioMode()) {
			AudioRecorder.getInstance().init(session.getTemFile(), true,
					session.getSampleRate(), session.getAudioSource());
			if(StaticConfig.audioDevice != null&&StaticConfig.isForceUseBlueToothHeadset.equals("1")){
				Log.i("RecordStep", "RecordTask2: audioDevice = "+StaticConfig.audioDevice.getType());
				AudioRecorder.getInstance().setPreferredDevice(StaticConfig.audioDevice);
			}
			AudioRecorder.getInstance().startRecord();
			
		}
		// Read after startRecord so the offset marks where this take begins in the recorder's
		// running count.
		mStartOffset = AudioRecorder.getInstance().samplesRecorded();
	}

	@Override
	public void handleStop() {
		if (!session.isAioMode()) {
			AudioRecorder.getInstance().stopRecord();
		}
		mEndOffset = AudioRecorder.getInstance().samplesRecorded();
		// skiptext is false, so the take must pass the quality check before it is saved.
		RecordController.getInstance().setStep(
				new RecordStepValidate(session, mStartOffset, mEndOffset, false));
	}

	@Override
	public void handleAbort() {
		errorlog.writelog("handleAbort");
		if (!session.isAioMode()) {
			errorlog.writelog("handleAbort isNotAioMode");
			AudioRecorder.getInstance().stopRecord();
			AudioRecorder.getInstance().release();
		}
		
		if (session.isAioMode()) {
			errorlog.writelog("handleAbort isAioMode");
			// Only AIO mode stores the end offset on abort; otherwise the recorder has already
			// been released.
			mEndOffset = AudioRecorder.getInstance().samplesRecorded();
			
			// Takes the last path segment of the session dir and drops as many trailing characters
			// as AIO_OUT_FILE has, e.g. "abc" followed by that suffix gives "abc".
			String name = session.getSessionDir().substring(session.getSessionDir().lastIndexOf("/") + 1,
					session.getSessionDir().length() - StaticConfig.AIO_OUT_FILE.length());
			String savesegfilename = session.getSessionDir() + "/" + name + StaticConfig.AIO_SEG_FILE;
			// Offsets are shifted by the AIO length so they point into the whole AIO recording,
			// not just this take.
			session.saveOutputOffsetString(savesegfilename, session.getAioLength() + mStartOffset, session.getAioLength() + mEndOffset, 
					name, session.getUid(), false, false);
		}
		RecordController.getInstance().setStep(new RecordStepDelay(session));
	}
}

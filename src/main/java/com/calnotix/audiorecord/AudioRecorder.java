/*
 * A single shared recorder that runs a FileAudioRecord on a background AsyncTask, reading audio
 * buffers, writing them to the named file and reporting levels to one listener. Callers use init
 * to create the recorder for a file, which first releases any previous one, then startRecord to
 * launch the loop. stopRecord sets the mIsStopped flag that the loop polls, so the loop ends and
 * cleans up. mIsStopped and isPauseAu are shared between the calling thread and the loop.
 * onStateChanged and onValueUpdated arrive through AsyncTask's UI-thread hooks, while the peak and
 * channel callbacks are called straight from the background thread.
 */
package com.calnotix.audiorecord;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

public class AudioRecorder {
    private AudioRecordListener mListener = null;
    private boolean mIsStopped = false;
    private FileAudioRecord mRecorder;
    private File currectsSessonname=null;
    private boolean isPauseAu=false;

    private static AudioRecorder sInstance;
    private AudioRecorder(){
    }
    /**
     * Creates the instance lazily on the first call; every later call returns that same object, so
     * all callers share one recorder and listener.
     */
    public static AudioRecorder getInstance() {
        if(sInstance == null) {
            sInstance = new AudioRecorder();
        }
        return sInstance;
    }

    /**
     * While true, the loop keeps reading buffers but skips writing and reporting them, so the file
     * and the meters pause without stopping capture.
     */
    public void setPauseAu(boolean isPause){
        isPauseAu=isPause;
    }

    public void setPreferredDevice(AudioDeviceInfo pdi){
        if(mRecorder.init())
        mRecorder.setPreferredDevice(pdi);
    }

    /**
     * name is both the output path and the file whose length samplesRecorded measures. Note that
     * buffersize is passed before sampleRate, matching the FileAudioRecord constructor's order.
     */
    public void init(String name, boolean isSesson, int sampleRate, int buffersize)
    {
        release();
        mRecorder = new FileAudioRecord(name ,isSesson,buffersize,sampleRate,StaticConfig.CHANNELS_IN, StaticConfig.AUDIO_FORMAT);
        currectsSessonname=new File(name);
    }


    /**
     * Failures are logged to errorlog rather than thrown, so init can call this unconditionally;
     * if stop or cleanUp throws, mRecorder keeps its old value.
     */
    public void release(){
        if(mRecorder != null) {
           try {
               mRecorder.stop();
               mRecorder.cleanUp();
               mRecorder=null;
           }catch (Exception e){
               errorlog.writelog("audiorecordrelease---"+e);
           }
        }
    }

    /**
     * The listener is told the state is started and the task launched only when mRecorder.init()
     * succeeds; on failure nothing is reported. init(...) must have run first.
     */
    public void startRecord(){
        if(mRecorder.init()) {
            mIsStopped = false;
            updateState(true);
            new RecordTask().execute();
        }
    }

    public void stopRecord() {
        try {
            // The flag is set before stopping the device so the loop can exit at its next check
            // even if stop throws.
            mIsStopped = true;
            if (mRecorder != null) {
                mRecorder.stop();
            }
        }catch (Exception e){
            errorlog.writelog("audiorecorderstopRecord---"+e);
        }
    }

    /**
     * Returns how many bytes the session file has grown beyond StaticConfig.oldwavlength, using
     * the file's current size rather than bytesRecorded, which is only logged. Example: file 1,044
     * bytes, oldwavlength 44 gives 1000.
     */
    public long samplesRecorded() {
        if(mRecorder != null) {
            Log.d("xxx", "samplesRecorded: " + mRecorder.bytesRecorded);
            Log.d("xxx", "currectsSessonname.length(): " + currectsSessonname.length());
            Log.d("xxx", "StaticConfig.oldwavlength: " + StaticConfig.oldwavlength);
            Log.d("xxx", "length: " + (currectsSessonname.length() - StaticConfig.oldwavlength));
            return (currectsSessonname.length() - StaticConfig.oldwavlength);
        }
        return 0;
    }
    public void setListener(AudioRecordListener listener){
        mListener = listener;
    }

    private class RecordTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Copying the field lets this task keep using its own recorder even if a later init or
            // release replaces or clears mRecorder.
            FileAudioRecord recorder = mRecorder;
            if (recorder == null) {
                return null;
            }
            recorder.start();
            // The first buffer after start is read and dropped: it is never written or reported.
            recorder.readBuffer();
            while (!mIsStopped) {

                try {
                    // The stop flag is checked again after the read so that a buffer read while
                    // stopping is not written.
                    if (!recorder.readBuffer()||mIsStopped) {
                        break;
                    }
                    if(isPauseAu){
                        continue;
                    }
                    recorder.writeBuffer();
                    // The average goes through publishProgress to reach onValueUpdated on the UI
                    // thread.
                    publishProgress(recorder.getBufferAverage());
                    if(mListener == null) continue;
                    if(StaticConfig.CHANNELS_IN == AudioFormat.CHANNEL_IN_STEREO) {
                        mListener.onChannelsSampleValueUpdated(recorder.getStereoBufferAverages());
                    } else {
                        mListener.onSampleValueUpdated(recorder.getMonoBufferPeak());
                    }
                }catch (Exception e)
                {
                    // keep recording on a failed buffer
                }
            }
            // Cleanup happens here once the loop ends; onPostExecute then reports the stopped
            // state.
            recorder.cleanUp();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            updateState(false);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            updateValue(values[0]);
        }
    }

    private void updateValue(Object value) {
        if(mListener != null) {
            mListener.onValueUpdated(value);
        }
    }

    private void updateState(boolean isStarted) {
        if(mListener != null) {
            mListener.onStateChanged(isStarted);
        }
    }

    public static interface AudioRecordListener {
        public void onValueUpdated(Object value);
        public void onSampleValueUpdated(Integer peak);
        public void onChannelsSampleValueUpdated(int[] channel_peakValue);
        public void onStateChanged(boolean isStarted);
    }


}

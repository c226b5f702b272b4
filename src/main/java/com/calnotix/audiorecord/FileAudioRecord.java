package com.calnotix.audiorecord;

import android.media.AudioDeviceInfo;
import android.media.AudioRecord;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records PCM audio into one file; call init before start, read and write, and cleanUp afterwards.
 * The level helpers read the last buffer as 16-bit little-endian samples.
 */
public class FileAudioRecord {
	private int mBufferSize;
	private int mBufferUsed;
    private byte[] mBuffer;    

    private AudioRecord mRecorder;
    private DataOutputStream mDataOutStream;

    int audioSource;
    int sampleRateInHz;
    int channelConfig;
    int  audioFormat;
    
    long bytesRecorded = 0;
    String audioFile;
    boolean deleteOld;

    public FileAudioRecord(String file, boolean deleteOldFile, int audioSrc, int sampRate, int chanConfig, int format) {
    	audioFile = file;
    	deleteOld = deleteOldFile;

    	audioSource = audioSrc;
    	sampleRateInHz = sampRate;
    	channelConfig = chanConfig;
    	audioFormat = format;
    }
    
    /**
     * The file is opened before the recorder is built, so if audio setup fails the stream stays
     * open until cleanUp.
     */
    public boolean init() {
		return outputReady() && audioReady();
	}
    
    public boolean cleanUp() {
    	releaseAudio();
    	return closeOutput();
    }
    
    public void start() {
    	mRecorder.startRecording();
    }
    	
    public void stop() {
    	mRecorder.stop();
    }
    
    public void setPreferredDevice(AudioDeviceInfo deviceInfo) {
    	mRecorder.setPreferredDevice(deviceInfo);
    }
    
    /**
     * Fills mBuffer with up to mBufferSize bytes. Returns false on an error code, on zero bytes or
     * on an exception; only a positive count leaves data for writeBuffer.
     */
    public boolean readBuffer() {
    	try {
	    	int read = 0;
	    	read = mRecorder.read(mBuffer, 0, mBufferSize);
	    	if (read < 0) {
	    		Log.d("xxx","FileAudioRecord read ERROR:");
				return false;
			} 
	    	
	    	mBufferUsed = read;
	    	if (read == 0)
	    	    return false;
	    	
    	} catch (Exception e) {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Appends only the bytes from the last read and then zeroes the count, so calling it twice in
     * a row writes nothing the second time.
     */
    public boolean writeBuffer() {

        try {
            mDataOutStream.write(mBuffer, 0, mBufferUsed);
            bytesRecorded += mBufferUsed;
            mBufferUsed = 0;
            return true;
        } catch (IOException e) {
        	errorlog.writelog("FileAudioRecord"+"writeBuffer---"+e);
            return false;
        }
    }

    /**
     * Returns the loudest sample in the last buffer scaled to 0..100, plus 200 when that peak is
     * above 30000. For example, a peak of 16384 gives 16384*100/32767 = 50.
     */
    public int getBufferAverage() {
    	if (mBufferSize <= 0)
    		return 0;

    	// The scan covers the whole buffer, not only the bytes from the last read, so stale bytes
    	// from an earlier read can raise the peak.
    	short max = 0;

        for (int i = 0; i < (mBufferSize / 2); i++) {
        	short shortValue = 0;
        	// The high byte keeps its sign through the shift and the low byte is masked to 0..255,
        	// which together rebuild a signed little-endian sample.
        	shortValue = (short) (mBuffer[2 * i + 1] << 8);
        	short lowByte = (short) (mBuffer[2* i] & 0xFF);
        	shortValue += lowByte;
        	// Math.abs(-32768) cast back to short stays -32768, so a full negative sample never
        	// becomes the maximum.
        	short a = (short)Math.abs(shortValue);
            if (a > max)
            	max = a;
        }
        	
        //normalize; 200 is added on top as a near-clipping marker
        int normalMax = 0;
        if (max > 30000)
        	normalMax = 200;
        
        int scaled = max * 100 / 32767;
        normalMax += (scaled > 100) ? 100 : scaled;
        return normalMax;
    }
    
    /**
     * Same peak scan as getBufferAverage but returns the raw 0..32767 value without scaling.
     */
    public int getBufferRealAverage() {
    	if (mBufferSize <= 0)
    		return 0;

    	short max = 0;

        for (int i = 0; i < (mBufferSize / 2); i++) {
        	short shortValue = 0;
        	shortValue = (short) (mBuffer[2 * i + 1] << 8);
        	shortValue += (short) (mBuffer[2* i] & 0xFF);
        	short a = (short)Math.abs(shortValue);
            if (a > max)
            	max = a;
        }
        return max;

    }
    
    /**
     * Mean absolute level per channel, taking frames as 4 bytes with the left sample first. int
     * totals are enough: even a full-scale sample in every frame needs over 65536 frames to
     * overflow.
     */
    public int[] getStereoBufferAverages() {
       	if (mBufferSize <= 0)
       		return new int[] {0, 0};

       	int leftTotal = 0;
        int rightTotal = 0;
       	
       	int frameSize = 2 * 2;
       	int frames = mBufferSize / frameSize;
       	
       	for (int i = 0; i  < frames; ++i) {
       		leftTotal  += Math.abs((short) ((mBuffer[i * frameSize + 1] << 8) | (mBuffer[i * frameSize] & 0xFF)));
       		rightTotal += Math.abs((short) ((mBuffer[i * frameSize + 3] << 8) | (mBuffer[i * frameSize + 2] & 0xFF)));
       	}
       	
       	
       	return new int[] {frames > 0 ? leftTotal / frames : 0, frames > 0 ? rightTotal / frames : 0};
    	
    }
    
    /**
     * Peak of a mono buffer. Here abs is applied after the cast, so -32768 also stays negative and
     * is ignored.
     */
    public int getMonoBufferPeak() {
       	if (mBufferSize <= 0)
       		return 0;

       	short max = 0;

        for (int i = 0; i < (mBufferSize / 2); i++) {
        	int shifted = (mBuffer[2 * i + 1] << 8) ;
        	short shortValue = (short)Math.abs((short) ((mBuffer[2 * i] & 0xFF) | shifted));
        	if (shortValue > max)
            	max = shortValue;
        }
       	
       	return max;
    	
    }
    
    /**
     * Per-channel peaks of interleaved 16-bit stereo, left in the first two bytes of each 4-byte
     * frame.
     */
    public int[] getStereoBufferPeaks() {
       	if (mBufferSize <= 0)
       		return new int[] {0, 0};

       	short leftMax = 0;
        short rightMax = 0;
       	
       	int frameSize = 2 * 2;
       	int frames = mBufferSize / frameSize;
       	
       	for (int i = 0; i  < frames; ++i) {
       		int shifted = mBuffer[i * frameSize + 1] << 8;
       		short a  = (short) ((shifted) | (mBuffer[i * frameSize] & 0xFF));
       		short leftShort = (short)Math.abs(a);
           	if (leftShort > leftMax)
           		leftMax = leftShort;
           	
       		shifted = mBuffer[i * frameSize + 3] << 8;
       		short rightShort = (short)Math.abs((short) ((shifted) | (mBuffer[i * frameSize + 2] & 0xFF)));
           	if (rightShort > rightMax)
           		rightMax = rightShort;
       	}
       	
       	return new int[] {leftMax, rightMax};
    	
    }

    
    /**
     * With deleteOld set, an existing file is removed and then recreated empty, without a WAV
     * header. Without it, a missing file first gets a header written with a length of 0, and later
     * writes are appended after it.
     */
    private boolean outputReady() {
    	FileOutputStream out = null;
    	File file =  new File(audioFile);

        if(file.exists() && deleteOld) {
        	try {
        		file.delete();
        	} catch (Exception e) {
        		errorlog.writelog("FileAudioRecord"+"outputReady---"+e);
        		return false;
        	}

        } else if (!(file.exists()) && !deleteOld) {
        	
            try {
            	out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
            	errorlog.writelog("FileAudioRecord"+"outputReady1---"+e);
            	return false;
            }         

			try {
	        	Utility.writeWavHeader(out, 0, sampleRateInHz, audioFormat, channelConfig);
	        } catch (IOException e) {
	        	errorlog.writelog("FileAudioRecord"+"outputReady2---"+e);
	        }

	        try {
	        	out.close();
	        } catch (IOException e) {
	        	errorlog.writelog("FileAudioRecord"+"outputReady3---"+e);
	        }

        }
        
        try {
        	// Appends when old data is kept and truncates otherwise; this is the stream all
        	// recorded audio goes through.
        	out = new FileOutputStream(file, !deleteOld); //open existing file 
        } catch (FileNotFoundException e) {
        	errorlog.writelog("FileAudioRecord"+"outputReady4---"+e);
        	return false;
        }
        
        mDataOutStream = new DataOutputStream(out);
        
        return true;
    }
    
    private boolean audioReady() {
		// Twice the platform minimum, so the recorder has some slack between reads. A negative
		// error code from getMinBufferSize would make the array allocation throw here.
		mBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat)*2;
		mBuffer = new byte[mBufferSize];

        try {
        	mRecorder = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, mBufferSize);
        } catch (Exception e) {
        	errorlog.writelog("FileAudioRecord"+"audioReady---"+e);
        	return false;
        }
    	
        // Any state other than initialized counts as failure.
        if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED)
        	return false;

        return true;
    }
    
    private void releaseAudio() {
    	if (mRecorder != null)
    		mRecorder.release();
    }
    
    private boolean closeOutput() {
        try {
            if (mDataOutStream != null) {
            	mDataOutStream.close();
            }
        } catch (IOException e) {
        	errorlog.writelog("FileAudioRecord"+"closeOutput---"+e);
        	return false;
        }
        
        return true;
    }
}

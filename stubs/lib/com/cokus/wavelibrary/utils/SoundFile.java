// Stand-in for the cokus wavelibrary (com.cokus.wavelibrary), which no registry here serves: only
// the members ShortAudioActivity calls. Written from its callers.
package com.cokus.wavelibrary.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A 16-bit PCM .wav file read whole: its samples, and the peak of each frame of
 * SAMPLES_PER_FRAME samples for drawing.
 */
public class SoundFile {
    public static final int SAMPLES_PER_FRAME = 1024;

    private int sampleRate;
    private int channels;
    private ShortBuffer samples;
    private int numSamples;
    private int[] frameGains;

    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    public static class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }

    private SoundFile() {
    }

    /**
     * Null for a file that is not a .wav; InvalidInputException for one without a RIFF/WAVE
     * header.
     */
    public static SoundFile create(String fileName, ProgressListener progressListener)
            throws FileNotFoundException, IOException, InvalidInputException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }
        if (!fileName.toLowerCase().endsWith(".wav")) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        soundFile.readFile(f, progressListener);
        return soundFile;
    }

    private void readFile(File f, ProgressListener progressListener) throws IOException, InvalidInputException {
        byte[] all = new byte[(int) f.length()];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.readFully(all);
        }
        if (all.length < 44 || all[0] != 'R' || all[1] != 'I' || all[2] != 'F' || all[3] != 'F'
                || all[8] != 'W' || all[9] != 'A' || all[10] != 'V' || all[11] != 'E') {
            throw new InvalidInputException("not a wav file: " + f);
        }
        ByteBuffer header = ByteBuffer.wrap(all, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        channels = Math.max(1, header.getShort(22));
        sampleRate = header.getInt(24);
        ByteBuffer data = ByteBuffer.wrap(all, 44, all.length - 44).slice().order(ByteOrder.LITTLE_ENDIAN);
        samples = data.asShortBuffer();
        numSamples = samples.limit() / channels;
        int frames = (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        frameGains = new int[frames];
        for (int i = 0; i < samples.limit(); i++) {
            int frame = i / channels / SAMPLES_PER_FRAME;
            int v = Math.abs(samples.get(i));
            if (v > frameGains[frame]) {
                frameGains[frame] = v;
            }
        }
        if (progressListener != null) {
            progressListener.reportProgress(1.0);
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumSamples() {
        return numSamples;
    }

    public ShortBuffer getSamples() {
        return samples.duplicate();
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int[] getFrameGains() {
        return frameGains;
    }
}

package com.calnotix.audiorecord;

import android.media.AudioFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Audio output helpers: WAV headers, cutting a take out of the raw PCM file, and the segment
 * list (.seg) of an AIO session.
 */
public class Utility {

    /**
     * The session shown by SessionActivity.
     */
    public static Session mUSession;

    /**
     * Appends one line to the segment list segPath (a title line first when the file is new):
     * uid, session name, take (1 recorded, 0 skipped or aborted), length, start and end in ms
     * from the start of the session's .wav, joined by SCRIPTS_SPERATOR. Returns the length in ms,
     * or -1 when the file can't be written.
     */
    public static long writeOffset(long startMs, long endMs, String segPath, String name, String uid, boolean append) {
        // Example: start 1500 and end 4200 give length 2700.
        String sp = StaticConfig.SCRIPTS_SPERATOR;
        File segFile = new File(segPath);
        // An empty file also gets the title line.
        boolean isNew = !segFile.exists() || segFile.length() == 0;
        try (FileWriter writer = new FileWriter(segFile, true)) {
            if (isNew) {
                writer.write("uid" + sp + "name" + sp + "take" + sp + "length" + sp + "start" + sp + "end" + "\r\n");
            }
            writer.write(uid + sp + name + sp + (append ? "1" : "0") + sp + (endMs - startMs) + sp + startMs + sp + endMs + "\r\n");
        } catch (IOException e) {
            errorlog.writelog("writeOffset---" + e);
            return -1;
        }
        return endMs - startMs;
    }

    /**
     * Writes bytes [startOffset, stopOffset) of the headerless PCM file inputPath as a WAV file.
     * Returns the number of PCM bytes written, or -1 on failure.
     */
    public static long pcmToWave(String inputPath, long startOffset, long stopOffset, String outputPath, int sampleRate, int bits, int channels) {
        // Bytes per frame; for example, 2 channels at 16 bits give 4.
        int blockAlign = channels * bits / 8;
        try (RandomAccessFile in = new RandomAccessFile(inputPath, "r")) {
            // The range is clamped to the file; stop is limited to the file length and start to 0.
            long stop = Math.min(stopOffset, in.length());
            long start = Math.max(0, startOffset);
            long len = stop - start;
            // Trimmed to whole frames, so 1003 bytes with a block of 4 become 1000.
            len -= len % blockAlign;
            // An empty or reversed range returns 0 and writes no file.
            if (len <= 0) {
                return 0;
            }
            in.seek(start);
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath))) {
                out.write(header(len, sampleRate, bits, channels));
                byte[] buf = new byte[8192];
                long left = len;
                while (left > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
            return len;
        } catch (IOException e) {
            errorlog.writelog("pcmToWave---" + e);
            return -1;
        }
    }

    /**
     * Header for PCM recorded with the AudioRecord values audioFormat (ENCODING_*) and
     * channelConfig (CHANNEL_IN_*); len is the data size.
     */
    public static void writeWavHeader(OutputStream out, long len, int sampleRate, int audioFormat, int channelConfig) throws IOException {
        // Every encoding other than 8-bit is written as 16-bit.
        int bits = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        // The channel count is the number of bits set in the mask, so CHANNEL_IN_STEREO gives 2.
        int channels = Integer.bitCount(channelConfig);
        out.write(header(len, sampleRate, bits, channels));
    }

    /**
     * Writes the header at the file's current position; len is written as the data size.
     */
    public static void writeWavHeader(RandomAccessFile out, long len, int sampleRate, int bits, int channels) throws IOException {
        // To rewrite the sizes once the data is complete, seek to 0 first.
        out.write(header(len, sampleRate, bits, channels));
    }

    //44字节的标准WAV头
    private static byte[] header(long len, int sampleRate, int bits, int channels) {
        // For example, 16000 Hz mono 16-bit gives 32000 bytes per second.
        long byteRate = (long) sampleRate * channels * bits / 8;
        // The RIFF size counts everything after its own 8 bytes: data plus 36.
        long riffLen = len + 36;
        // Fields are little-endian. A fmt size of 16 and format 1 mean plain PCM. Sizes keep only
        // their low 32 bits.
        return new byte[]{
                'R', 'I', 'F', 'F',
                (byte) riffLen, (byte) (riffLen >> 8), (byte) (riffLen >> 16), (byte) (riffLen >> 24),
                'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ',
                16, 0, 0, 0,
                1, 0,
                (byte) channels, 0,
                (byte) sampleRate, (byte) (sampleRate >> 8), (byte) (sampleRate >> 16), (byte) (sampleRate >> 24),
                (byte) byteRate, (byte) (byteRate >> 8), (byte) (byteRate >> 16), (byte) (byteRate >> 24),
                (byte) (channels * bits / 8), 0,
                (byte) bits, 0,
                'd', 'a', 't', 'a',
                (byte) len, (byte) (len >> 8), (byte) (len >> 16), (byte) (len >> 24)
        };
    }
}

package com.calnotix.audiorecord.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the 44-byte canonical WAV header of a file; isSuccess is false when the file is
 * shorter than that or can't be read.
 */
public class ReadAudioHeader {

    private boolean success;
    private String chunkdescriptor;
    private String waveflag;
    private long subchunk2size;

    public ReadAudioHeader(String path) {
        byte[] head = new byte[44];
        try (InputStream in = new FileInputStream(path)) {
            int off = 0;
            int len;
            // read() may return fewer bytes than asked, so the loop runs until 44 bytes are in or
            // the stream ends.
            while (off < head.length && (len = in.read(head, off, head.length - off)) != -1) {
                off += len;
            }
            // On a short file the fields stay null or 0 and isSuccess stays false.
            if (off < head.length) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        // Bytes 0–3 hold the chunk id and bytes 8–11 the format, as in the canonical layout.
        chunkdescriptor = new String(head, 0, 4, StandardCharsets.US_ASCII);
        waveflag = new String(head, 8, 4, StandardCharsets.US_ASCII);
        // The mask reads the size as unsigned, so FF FF FF FF gives 4294967295, not -1. Offset 40
        // holds the data size only in a 44-byte header.
        subchunk2size = ByteBuffer.wrap(head, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
        success = true;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getChunkdescriptor() {
        return chunkdescriptor;
    }

    public String getWaveflag() {
        return waveflag;
    }

    //data块大小
    public long getSubchunk2size() {
        return subchunk2size;
    }
}

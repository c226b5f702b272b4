package com.calnotix.audiorecord.utils;

import android.util.Base64;

import com.calnotix.audiorecord.Utility;
import com.calnotix.audiorecord.errorlog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Small file and text helpers.
 */
public class Tools {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String email) {
        // null gives false.
        return email != null && EMAIL.matcher(email).matches();
    }

    //读取整个文件为UTF-8文本,读不到时返回null
    public static String getFileString(String path) {
        try {
            // The whole file is held in memory.
            return new String(readBytes(new File(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            errorlog.writelog("getFileString---" + e);
            return null;
        }
    }

    public static String imageToBase64(String path) {
        try {
            // NO_WRAP keeps the output on one line. On a read error the method returns null.
            return Base64.encodeToString(readBytes(new File(path)), Base64.NO_WRAP);
        } catch (IOException e) {
            errorlog.writelog("imageToBase64---" + e);
            return null;
        }
    }

    /**
     * Writes wavPath as the raw PCM of pcmPath behind a WAV header. channelConfig and audioFormat
     * are the AudioRecord values the PCM was recorded with.
     */
    public static void setWavHeader(String pcmPath, String wavPath, int sampleRate, int channelConfig, int audioFormat) {
        File pcm = new File(pcmPath);
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcm));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(wavPath))) {
            // The header's data size is pcm.length(), taken before copying, so the PCM file must
            // be complete before this runs.
            Utility.writeWavHeader(out, pcm.length(), sampleRate, audioFormat, channelConfig);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // A failure is only logged, and wavPath may be left short.
            errorlog.writelog("setWavHeader---" + e);
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        // If the file ends before its reported length, the rest of the array stays zero.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
        }
        return data;
    }
}

package com.calnotix.audiorecord.common;

import android.app.Activity;
import android.content.Context;

import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.errorlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the recording folders.
 */
public class fileUtil {

    /**
     * The mkdirs result is ignored; a failure only shows when a file inside the folder is opened.
     */
    public static void tryCreateDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The speaker code the server gave with the current project (CheckProjectInfo), kept locally
     * per user and project; "" before one is fetched.
     */
    public static String getMySpeakerCode() {
        File file = speakerCodeFile();
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file length; trim drops a trailing newline or spaces
            // around the code.
            byte[] buf = new byte[(int) file.length()];
            int len = in.read(buf);
            return len > 0 ? new String(buf, 0, len, "UTF-8").trim() : "";
        } catch (IOException e) {
            errorlog.writelog("getMySpeakerCode---" + e);
            return "";
        }
    }

    public static void setMySpeakerCode(String code) {
        // The in-memory copy changes first, so it is updated even if the file write fails.
        StaticConfig.SpeakerCode = code;
        tryCreateDir(fileDir.CONFIGDIR);
        try (OutputStream out = new FileOutputStream(speakerCodeFile())) {
            out.write(code.getBytes("UTF-8"));
        } catch (IOException e) {
            errorlog.writelog("setMySpeakerCode---" + e);
        }
    }

    private static File speakerCodeFile() {
        // Keyed by speakeruid and ProjectNUM, so changing either reads another file, e.g. uid 12,
        // project 3 gives 12_3_speakercode.txt.
        return new File(fileDir.CONFIGDIR, StaticConfig.speakeruid + "_" + StaticConfig.ProjectNUM + "_speakercode.txt");
    }

    /**
     * Moves what an older version kept in the shared folder StaticConfig.DIR into the app's own
     * folder fileDir.DIR, then removes the old folder.
     */
    public static void moveExtFile(Context context, Activity activity) {
        fileDir.tryCreateExtDir(activity);
        File oldDir = new File(StaticConfig.DIR);
        File[] files = oldDir.listFiles();
        if (files == null) {
            return;
        }
        boolean allMoved = true;
        for (File file : files) {
            try {
                // A file of the same name already in fileDir.DIR is replaced.
                move(file, new File(fileDir.DIR, file.getName()));
            } catch (IOException e) {
                allMoved = false;
                errorlog.writelog("moveExtFile---" + e);
            }
        }
        // The old folder is removed only when every entry moved, so nothing unmoved is lost.
        if (allMoved) {
            fileDir.deleteDirectory(oldDir.getAbsolutePath());
        }
    }

    private static void move(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            tryCreateDir(dest.getAbsolutePath());
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    move(child, new File(dest, child.getName()));
                }
            }
            // This delete succeeds only once every child has moved out; otherwise the folder
            // stays.
            src.delete();
            return;
        }
        // Rename fails across file systems; in that case the bytes are copied and the source is
        // deleted.
        if (src.renameTo(dest)) {
            return;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        src.delete();
    }
}

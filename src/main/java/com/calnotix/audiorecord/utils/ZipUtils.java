package com.calnotix.audiorecord.utils;

import com.calnotix.audiorecord.errorlog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder or a file; entries keep the source's own name as their top folder
 * (zipping "a/log" gives "log/x.txt").
 */
public class ZipUtils {

    /**
     * Takes a file or a folder. Errors are thrown to the caller.
     */
    public static void ZipFolder(String srcPath, String zipPath) throws Exception {
        File src = new File(srcPath);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            addEntry(zos, src, src.getName());
        }
    }

    //压缩单个文件,失败只记日志
    public static void ZipFile(String srcPath, String zipPath) {
        // Same as ZipFolder, but failures are only logged.
        try {
            ZipFolder(srcPath, zipPath);
        } catch (Exception e) {
            errorlog.writelog("ZipFile---" + e);
        }
    }

    private static void addEntry(ZipOutputStream zos, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing "/" marks a directory entry, so empty folders are kept.
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            // listFiles() is null for an unreadable folder, which is then stored empty.
            if (children != null) {
                for (File child : children) {
                    // Entry names always use "/", whatever the platform separator.
                    addEntry(zos, child, name + "/" + child.getName());
                }
            }
            return;
        }
        ZipEntry entry = new ZipEntry(name);
        // The file's modification time is kept in the archive.
        entry.setTime(file.lastModified());
        zos.putNextEntry(entry);
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                zos.write(buf, 0, len);
            }
        }
        zos.closeEntry();
    }
}

package com.calnotix.audiorecord;

import com.calnotix.audiorecord.common.fileDir;

import java.io.File;

/**
 * Instance form of the fileDir delete helpers; each returns whether the delete succeeded.
 */
public class DeleteFiles {

    public boolean deleteFile(String sPath) {
        return fileDir.deleteFile(sPath);
    }

    //递归删除目录
    public boolean deleteDirectory(String sPath) {
        return fileDir.deleteDirectory(sPath);
    }

    //删除文件或目录
    public boolean DeleteFolder(String sPath) {
        File file = new File(sPath);
        // A missing path returns false without calling either helper.
        if (!file.exists()) {
            return false;
        }
        // Files and directories go to different helpers.
        if (file.isFile()) {
            return deleteFile(sPath);
        }
        return deleteDirectory(sPath);
    }
}
